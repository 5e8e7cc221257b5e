/*
 * Robolectric tests for the app's dialogs and popup windows, each shown over a freshly built
 * AtyFragmentContainer. Listener callbacks append a tag or the submitted text to calls, and each
 * test then checks the recorded order and that the dialog has closed. Real Dialogs are checked
 * with isShowing, while popups, which are plain views, are checked with shown(). shown() first
 * drains the main looper so that a queued show or dismiss has run. LoadingDialog2 is driven only
 * through static methods, so that test looks up its Dialog through ShadowDialog.
 */
package com.zd.zhaohuaxishi.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.cy.widgetlibrary.view.PopupHelper;
import com.zd.zhaohuaxishi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for every test, so this list starts empty each time; its toString
     * form, such as "[confirm, cancel]", is what the asserts compare.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so its window
        // exists for dialogs and popups to attach to.
        activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
    }

    private static boolean shown(View view) {
        // Robolectric's main looper only runs queued work when told to, so without idling, a
        // posted dismiss would not have happened yet and the check would see the popup still
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
        // A popup counts as shown while its view is attached to a window, since it has no
        // isShowing of its own.
        return view.isAttachedToWindow();
    }

    private static String text(Dialog dialog, int id) {
        // The cast assumes the id names a TextView inside the dialog's layout; an id the dialog
        // lacks gives null here and a NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void promptDialogReportsTheButtonAndCloses() {
        PromptDialog dialog = new PromptDialog(activity, new PromptDialog.PromptListener() {
            @Override
            public void onLeftClick(PromptDialog d) {
                calls.add("left");
            }

            @Override
            public void onRightClick() {
                calls.add("right");
            }
        });
        dialog.showWithMessage("确定要删除这个图片吗？");
        assertTrue(dialog.getDialog().isShowing());
        // The title is never set, so this checks the default title the dialog shows on its own.
        assertEquals("提示", dialog.getTitleView().getText().toString());
        // One click must both reach onLeftClick and dismiss the dialog; the right button is not
        // exercised here.
        dialog.getLeftButton().performClick();
        assertEquals("[left]", calls.toString());
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void loadingDialog2KeepsOneDialogAndDismissClosesIt() {
        LoadingDialog2.show(activity);
        // LoadingDialog2 keeps its dialog inside the class, so the newest dialog Robolectric has
        // seen is the only handle the test can get on it.
        Dialog first = ShadowDialog.getLatestDialog();
        // With no message given, the first show is expected to use the default loading text.
        assertEquals("加载中..", text(first, R.id.dlg_loading_txtMessage));
        LoadingDialog2.show(activity, "识花进行中...");
        Dialog second = ShadowDialog.getLatestDialog();
        // A second show is expected to close the first dialog and open a new one, so only one
        // loading dialog is up at a time.
        assertFalse(first.isShowing());
        assertEquals("识花进行中...", text(second, R.id.dlg_loading_txtMessage));
        // The static setter is expected to act on the dialog that is currently shown, which the
        // shadow reports as not cancelable.
        LoadingDialog2.setCancelable(false);
        assertFalse(shadowOf(second).isCancelable());
        LoadingDialog2.dismiss();
        assertFalse(second.isShowing());
        // A second dismiss with nothing shown must return quietly; the test fails if it throws.
        LoadingDialog2.dismiss();
    }

    @Test
    public void resultDialogConfirmCloses() {
        ResultDialog dialog = new ResultDialog(activity);
        // The message is set straight on the dialog's view before show, which is how callers fill
        // this dialog.
        dialog.getMessageView().setText("抱歉，我不认识它~");
        dialog.show();
        assertTrue(dialog.getDialog().isShowing());
        dialog.getConfirmButton().performClick();
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void feedbackDialogSubmitsTheTypedText() {
        FeedbackDialog dialog = new FeedbackDialog(activity, new FeedbackDialog.SubmitListener() {
            @Override
            public void onSubmit(String content) {
                calls.add(content);
            }
        });
        // Button texts are set before show so that they are in place when the dialog is built.
        dialog.setButtonText("发送", "取消");
        dialog.show("请留下您的宝贵意见，帮助我们改进", "反馈");
        // The input is expected as the first child of the content layout, with the first argument
        // of show as its hint.
        EditText edit = (EditText) dialog.getContentLayout().getChildAt(0);
        assertEquals("请留下您的宝贵意见，帮助我们改进", edit.getHint().toString());
        edit.setText("很好看");
        // The left button is the submitting one and hands the typed text to onSubmit before the
        // dialog closes.
        dialog.getLeftButton().performClick();
        assertEquals("[很好看]", calls.toString());
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void confirmDialogButtonsCallListenerAndClosePopup() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        // The popup is anchored on the activity's decor view, so it needs the window that setUp
        // made.
        ConfirmDialog confirm = ConfirmDialog.create(activity, activity.getWindow().getDecorView(), "确定退出登录？", listener);
        confirm.show();
        assertTrue(shown(confirm));
        assertEquals("确定退出登录？", ((TextView) confirm.findViewById(R.id.pop_confirm_txtMessage)).getText().toString());
        confirm.findViewById(R.id.pop_confirm_btnOk).performClick();
        assertFalse(shown(confirm));

        // A new popup is built for the cancel path because the first has already been dismissed.
        ConfirmDialog second = ConfirmDialog.create(activity, activity.getWindow().getDecorView(), "确定进行标签添加？", listener);
        second.show();
        second.findViewById(R.id.pop_confirm_btnCancel).performClick();
        assertEquals("[confirm, cancel]", calls.toString());
        assertFalse(shown(second));
    }

    @Test
    public void popSelectPictureButtonsReachListenerAndCancelCloses() {
        PopSelectPicture pop = new PopSelectPicture(activity, new PopSelectPicture.OnPictureSourceListener() {
            @Override
            public void onTakePictureClick() {
                calls.add("camera");
            }

            @Override
            public void onChooseFromAlbumClick() {
                calls.add("album");
            }
        });
        // PopupHelper does the showing here rather than the popup itself.
        PopupHelper.show(activity, activity.getWindow().getDecorView(), pop);
        pop.findViewById(R.id.take_pictures_immediately).performClick();
        pop.findViewById(R.id.choose_from_album).performClick();
        assertEquals("[camera, album]", calls.toString());
        // The two source buttons only report to the listener and leave the popup open; only cancel
        // closes it, which the last two lines check.
        assertTrue(shown(pop));
        pop.findViewById(R.id.cancel).performClick();
        assertFalse(shown(pop));
    }
}
