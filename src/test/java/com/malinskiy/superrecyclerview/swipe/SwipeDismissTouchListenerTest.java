/*
 * Checks SwipeDismissTouchListener under Robolectric on a real RecyclerView of four fixed-height
 * rows. The setup wires the listener as the list's touch listener and as its scroll listener, with
 * a callback that refuses the last row and logs every dismissal as a printed position array. Each
 * test drives finger drags through drag, lets animations and posted work run with settle, and then
 * compares the log. The log holds one entry per onDismiss call, which is how the grouping and
 * order of dismissals are seen.
 */
package com.malinskiy.superrecyclerview.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissTouchListenerTest {
    /**
     * Each row is this many pixels tall, which drag uses to aim at a row's middle.
     */
    private static final int ROW_HEIGHT = 100;
    private static final int REFUSED_ROW = 3;
    private final List<String> dismissed = new ArrayList<>();
    private RecyclerView list;

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                // All four rows fit on the test screen, so all of them are laid out as children
                // and getChildAt(position) finds the row at that position.
                return 4;
            }
        });
        SwipeDismissTouchListener listener = new SwipeDismissTouchListener(list, new SwipeDismissTouchListener.OnDismissCallback() {
            @Override
            public boolean canDismiss(int position) {
                return position != REFUSED_ROW;
            }

            @Override
            public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
                dismissed.add(Arrays.toString(reverseSortedPositions));
            }
        });
        list.setOnTouchListener(listener);
        list.addOnScrollListener(listener.makeScrollListener());
        activity.setContentView(list);
        // Runs the pending layout so the rows exist before any test touches them.
        ShadowLooper.idleMainLooper();
    }

    /** Drags a row sideways by dx over half a second, as a finger would, and lets go. */
    private void drag(int row, int dx) {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The touch starts 20 pixels in from the left edge, leaving room to drag right; y is the
        // row's centre, for example at[1] + 200 + 50 for row 2.
        float x = at[0] + 20;
        float y = at[1] + row * ROW_HEIGHT + ROW_HEIGHT / 2;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            // Five moves 100 ms apart cover dx in equal integer steps; with dx = 200 they land at
            // x + 40, 80, 120, 160 and 200.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x + dx * step / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private void settle() {
        // Advances the main looper by two seconds so the animations, and the dismissal callback
        // they lead to, can run before the log is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void aRowDraggedPastHalfTheWidthIsReportedDismissed() {
        drag(1, list.getWidth() * 2 / 3);
        settle();
        assertEquals(Arrays.asList("[1]"), dismissed);
    }

    @Test
    public void rowsDismissedTogetherAreReportedTogetherHighestFirst() {
        // Both rows are dragged before settle, so their dismissals come in one onDismiss call,
        // with positions sorted from high to low.
        drag(0, -list.getWidth() * 2 / 3);
        drag(2, list.getWidth() * 2 / 3);
        settle();
        assertEquals(Arrays.asList("[2, 0]"), dismissed);
    }

    @Test
    public void aShortDragSpringsBackAndARefusedRowIsNeverSwiped() {
        // A quarter of the width is below the dismiss distance: the row follows the finger, so its
        // translation is positive right after release, and it slides back to 0 once settle runs.
        drag(0, list.getWidth() / 4);
        assertTrue(list.getChildAt(0).getTranslationX() > 0);
        settle();
        assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);

        assertEquals(4, list.getChildCount());
        // canDismiss refuses row 3, so even a long drag leaves it unmoved and nothing is logged.
        drag(REFUSED_ROW, list.getWidth() * 2 / 3);
        assertEquals(0f, list.getChildAt(REFUSED_ROW).getTranslationX(), 0f);
        settle();
        assertEquals(Arrays.asList(), dismissed);
    }
}
