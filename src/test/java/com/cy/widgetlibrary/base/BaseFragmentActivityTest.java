/*
 * Tests BaseFragment and its host activity through AtyFragmentContainer, which builds the fragment
 * named by a class-name extra into fragment_container. PageFragment records what the container
 * forwards to it (key codes, request codes, visibility) and can claim keys; AlternateFragment
 * shows a second layout. Every test starts a container with host() and reaches its fragment with
 * page(). The tests cover opening a new container with the caller's extras, unknown class names,
 * forwarding of keys, results, focus and back, the alternate view, toasts and the content dialog,
 * and BaseListAdapter's child clicks and inserts.
 */
package com.cy.widgetlibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.widgetlibrary.view.content.ContentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.res.AppResources;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    public static class PageFragment extends BaseFragment {
        /**
         * When true, dispatchKeyDown reports the key as handled, and the container's onKeyDown
         * must return that.
         */
        boolean claimKeys;
        int lastKey;
        int lastRequest;
        /**
         * Boxed so that null means the container never reported a visibility change.
         */
        Boolean visible;

        @Override
        protected int getLayoutId() {
            // A platform layout, so the fragment needs none of the app's resources.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }

        @Override
        public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
            lastKey = keyCode;
            return claimKeys;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            lastRequest = requestCode;
        }
    }

    public static class AlternateFragment extends PageFragment {
        @Override
        protected boolean hasAlternateView() {
            return true;
        }

        @Override
        protected void initView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Set during initView, before the view is attached; the test expects this layout, not
            // the root, to be the one shown afterwards.
            setAlternateLayout(android.R.layout.simple_list_item_2);
        }
    }

    private static AtyFragmentContainer host(String fragmentClass) {
        // The container reads this extra to pick the fragment class it instantiates.
        Intent intent = new Intent().putExtra(AtyFragmentContainer.FRAGMENT_CLASS_NAME_KEY, fragmentClass);
        // setup runs create, start and resume, so the fragment is already added when this returns.
        return Robolectric.buildActivity(AtyFragmentContainer.class, intent).setup().get();
    }

    private static PageFragment page(AtyFragmentContainer activity) {
        // The cast holds only for containers hosting PageFragment or a subclass of it.
        return (PageFragment) activity.getSupportFragmentManager().findFragmentById(AppResources.Ids.fragment_container);
    }

    @Test
    public void startFragmentOpensContainerWithCallersExtrasAsArguments() {
        AtyFragmentContainer first = host(PageFragment.class.getName());
        Bundle extras = new Bundle();
        extras.putString("name", "玫瑰");
        page(first).startFragment(PageFragment.class, extras);

        // The shadow only records the started intent; a second container is then built from it by
        // hand.
        Intent next = shadowOf(first).getNextStartedActivity();
        AtyFragmentContainer second = Robolectric.buildActivity(AtyFragmentContainer.class, next).setup().get();
        Bundle args = page(second).getArguments();
        assertEquals("玫瑰", args.getString("name"));
        // The class-name key is used by the container and is not passed on in the fragment's
        // arguments.
        assertFalse(args.containsKey(AtyFragmentContainer.FRAGMENT_CLASS_NAME_KEY));
        // The page name is the hosted fragment's simple class name.
        assertEquals("PageFragment", second.getPageName());
    }

    @Test
    public void unknownFragmentClassLeavesContainerEmpty() {
        AtyFragmentContainer activity = host("no.such.Fragment");
        // An unresolvable name leaves the fragment field null, and the page name falls back to the
        // activity's own simple name.
        assertNull(activity.fragment);
        assertEquals("AtyFragmentContainer", activity.getPageName());
    }

    @Test
    public void keysResultsFocusAndBackReachTheFragment() {
        AtyFragmentContainer activity = host(PageFragment.class.getName());
        PageFragment fragment = page(activity);
        fragment.claimKeys = true;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(KeyEvent.KEYCODE_MENU, fragment.lastKey);

        fragment.startFragmentForResult(PageFragment.class, 7);
        // receiveResult hands RESULT_OK for the recorded intent to the activity, which must pass
        // request code 7 on to the fragment.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(7, fragment.lastRequest);

        activity.onWindowFocusChanged(false);
        // Losing window focus reaches the fragment as a change to not visible.
        assertFalse(fragment.visible);

        fragment.goBack();
        // Going back from the only fragment finishes the container.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alternateViewSetInInitViewIsShownAndSwitchesWithTheRoot() {
        PageFragment fragment = page(host(AlternateFragment.class.getName()));
        assertTrue(fragment.getAlternateView().isShown());
        fragment.showRootView();
        // showRootView swaps the two, so the root becomes the view shown.
        assertTrue(fragment.rootView.isShown());
    }

    @Test
    public void toastsAndContentDialog() {
        AtyFragmentContainer activity = host(PageFragment.class.getName());
        activity.showShortToast("反馈已发送");
        assertEquals("反馈已发送", ShadowToast.getTextOfLatestToast());
        activity.showCustomToast("添加标签成功！");
        // The custom toast has its own view; its text is read from the toast_message TextView
        // inside it.
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(AppResources.Ids.toast_message);
        assertEquals("添加标签成功！", toastText.getText().toString());

        page(activity).showContentDialog("上传图片中...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty message leaves the earlier text in place, and the same dialog instance stays in
        // use.
        activity.showContentDialog("");
        assertEquals("上传图片中...", ((ContentDialog) dialog).getMessageView().getText().toString());
        activity.hideContentDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void childClickReportsTheRowsCurrentPositionAndItem() {
        final AtyFragmentContainer activity = host(PageFragment.class.getName());
        // Copied into an ArrayList because Arrays.asList is fixed-size, and the adapter is later
        // cleared and added to.
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(activity, new ArrayList<>(Arrays.asList("玫瑰", "月季"))) {
            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent, String item) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                ((TextView) findChildView(convertView, android.R.id.text1)).setText(item);
                return convertView;
            }
        };
        final Object[] clicked = new Object[2];
        adapter.setOnItemChildClickListener(android.R.id.text1, new BaseListAdapter.ItemChildClickListener() {
            @Override
            public void onItemChildClick(View itemView, View clickedView, Integer position, Object item) {
                clicked[0] = position;
                clicked[1] = item;
            }
        });
        // The row is made for position 0 and then reused as convertView for position 1; the click
        // must report position 1 and its item, not the ones it was first built for.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        row.findViewById(android.R.id.text1).performClick();
        assertEquals(1, clicked[0]);
        assertEquals("月季", clicked[1]);

        // an emptied adapter takes items at its start and at its end
        adapter.clearItems();
        adapter.prependItems(Arrays.asList("兰花"));
        // After the prepend the list has size 1, so inserting at index 1 appends at the end.
        adapter.insertItems(Arrays.asList("菊花"), 1);
        assertEquals(Arrays.asList("兰花", "菊花"), adapter.getItems());
    }
}
