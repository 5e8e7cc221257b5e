/*
 * Robolectric tests for the app's custom views and the pull-to-refresh widgets it uses. Each view
 * is placed into the container activity's fragment_container at a fixed pixel size. The main
 * looper is then drained so the view is laid out before it is drawn, touched or measured. draw()
 * renders a view into a bitmap whose pixels are checked. drag() feeds a four-event vertical swipe
 * through dispatchTouchEvent, and listener calls are recorded in calls so their order can be
 * asserted.
 */
package com.zd.zhaohuaxishi.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.res.AppResources;

import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics make Canvas draw real pixels into the bitmaps, which is what the getPixel checks
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
    }

    private <V extends View> V attach(V view, int width, int height) {
        ((ViewGroup) activity.findViewById(AppResources.Ids.fragment_container)).addView(view, new ViewGroup.LayoutParams(width, height));
        // Draining the looper runs the pending layout pass; without it the view would still be 0
        // by 0 and draw() would fail in createBitmap.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A swipe is DOWN at fromY, a MOVE halfway, a MOVE at toY, then UP at toY, each 10 ms after
     * the last and all at x 50. For example, drag(list, 10, 200) sends y values 10, 105, 200 and
     * 200.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            // The event goes back to MotionEvent's pool once dispatched; it must not be used after
            // this.
            event.recycle();
        }
    }

    @Test
    public void arViewDrawsTheAssetRegionAcrossItsWidth() {
        Bitmap bitmap = draw(attach(new ARView(activity, null), 280, 300));
        // a.jpg is a plain 0x5a9f5c picture; the 280 x 281 region fills the top of the view
        int pixel = bitmap.getPixel(140, 140);
        // A tolerance of 10 per channel leaves room for JPEG decoding and scaling changing the
        // colour slightly.
        assertTrue(Math.abs(Color.green(pixel) - 0x9f) < 10 && Math.abs(Color.red(pixel) - 0x5a) < 10);
        // Row 295 lies below the 281 drawn rows, so that pixel is expected to stay fully
        // transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(140, 295)));
    }

    @Test
    public void roundImageViewDrawsOnlyInsideTheCircle() {
        RoundImageView view = new RoundImageView(activity, null);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        // FIT_XY stretches the red drawable over the whole 100 by 100 view, so any transparent
        // pixel must come from the circular clip.
        view.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        Bitmap bitmap = draw(attach(view, 100, 100));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // Pixel (3, 3) is about 66 px from the centre (50, 50), beyond the radius of 50, so it
        // falls outside the circle.
        assertEquals(0, Color.alpha(bitmap.getPixel(3, 3)));
    }

    @Test
    public void fullScreenImageViewCropsToItsOwnShape() {
        FullScreenImageView view = attach(new FullScreenImageView(activity), 300, 300);
        view.setImageBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
        // A 1000 by 500 bitmap on a square 300 by 300 view is expected to be cut to 500 by 500,
        // matching the view's 1:1 shape while keeping the full height.
        assertEquals(500, view.getDrawable().getIntrinsicWidth());
        assertEquals(500, view.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void colorFilterImageViewDarkensWhilePressed() {
        ColorFilterImageView view = attach(new ColorFilterImageView(activity), 100, 100);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The filter objects are compared by colour and mode, so this checks for the grey MULTIPLY
        // filter while the finger is down.
        assertEquals(new PorterDuffColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // On release, the filter is expected to become a SRC_ATOP filter with colour 0, which
        // leaves the image unchanged.
        assertEquals(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP), view.getColorFilter());
    }

    @Test
    public void refreshListViewPullAtTopRefreshesAndAtEndLoadsMore() {
        RefreshListView list = new RefreshListView(activity, null);
        // Two short rows leave the list at its top and at its end at once, so one list can serve
        // both the pull-down and the push-up check.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"玫瑰", "月季"}));
        list.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        attach(list, 300, 600);
        // The downward swipe from y 10 to 200 starts at the top and should refresh, and the upward
        // swipe should load more; the assert also checks that order.
        drag(list, 10, 200);
        drag(list, 200, 10);
        assertEquals("[refresh, more]", calls.toString());
    }

    @Test
    public void customTitleViewShowsTitleRightButtonAndBackCloses() {
        CustomTitleView title = attach(new CustomTitleView(activity, null), 300, 60);
        title.setTitleText("识别");
        // The right button stays hidden until setRightText gives it a text, after which it is
        // visible.
        assertEquals(View.GONE, title.getRightButton().getVisibility());
        title.setRightText("反馈");
        title.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("right");
            }
        });
        assertEquals(View.VISIBLE, title.getRightButton().getVisibility());
        title.getRightButton().performClick();
        assertEquals("[right]", calls.toString());
        title.getBackView().performClick();
        // The back view is expected to finish the activity that hosts the title.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullPastTheEdgeCallsTheListenerOncePerRefresh() {
        PullToRefreshScrollView pull = new PullToRefreshScrollView(activity, null);
        TextView content = new TextView(activity);
        content.setText("日照：");
        pull.addView(content);
        // addView on the pull widget is expected to put the child inside its inner ScrollView, not
        // beside it.
        assertEquals(content, ((ScrollView) pull.getRefreshableView()).getChildAt(0));
        // In PULL_FROM_END mode only an upward pull at the end counts, so the downward swipe
        // before it is expected to call nothing.
        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                calls.add("up");
            }
        });
        attach(pull, 300, 600);
        drag(pull, 100, 400);
        drag(pull, 400, 100);
        // A second pull while the first refresh is still running must not fire again, which leaves
        // a single "up".
        drag(pull, 400, 100);
        assertEquals("[up]", calls.toString());
        // Ending the refresh returns the widget to its idle state, so the next long enough pull
        // can fire again.
        pull.onRefreshComplete();
        // A 20 px pull is expected to fall short of the refresh threshold and call nothing, while
        // the following 300 px pull gives the second "up".
        drag(pull, 400, 380);
        drag(pull, 400, 100);
        assertEquals("[up, up]", calls.toString());
    }
}
