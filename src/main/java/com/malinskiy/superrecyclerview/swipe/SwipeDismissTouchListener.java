/*
 * Turns horizontal swipes on RecyclerView rows into dismissals. onTouch routes each event: a down
 * hit-tests the touched row and, if the callback allows it, obtains a VelocityTracker. Moves drag
 * and fade that row once the gesture is clearly sideways. An up decides by distance or fling
 * whether to slide the row out or back, and a cancel slides it back. A dismissed row then
 * collapses its height, and when every running collapse has ended the callback gets all pending
 * positions at once, highest first; a non-null velocityTracker marks that a dismissable row is
 * being tracked.
 */
package com.malinskiy.superrecyclerview.swipe;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeDismissTouchListener implements View.OnTouchListener {
    /**
     * Read from the RecyclerView's width on each touch while it is below 2; it is the drag
     * distance for a full fade, twice the dismiss threshold and the slide-out distance.
     */
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    /**
     * Rows whose collapse has started but has not yet been reported; emptied only when
     * dismissAnimationsRunning returns to zero, so rows dismissed in quick succession are reported
     * together.
     */
    private List<PendingDismiss> pendingDismisses = new ArrayList<>();
    /**
     * Counts each dismissal from the start of its slide-out to the end of its collapse; raised in
     * finishSwipe and lowered in the collapse's end listener.
     */
    private int dismissAnimationsRunning = 0;

    private RecyclerView recyclerView;
    private OnDismissCallback callbacks;

    private int slop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationTime;


    private boolean paused;

    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView; // Swiping view

    public SwipeDismissTouchListener(
            RecyclerView recyclerView,
            OnDismissCallback callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        slop = vc.getScaledTouchSlop();
        // The platform minimum fling speed is scaled by 16, so only a fast flick counts as a fling
        // dismiss; speeds above maxFlingVelocity never count.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Duration for every slide-out, slide-back and collapse animation.
        animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /**
     * A swipe starts once the finger has moved more than slop sideways and less than half that far
     * vertically, e.g. slop 16, dx 40, dy 15 gives 15 < 20 and starts it, while dy 25 does not.
     * From then on each move positions and fades the row.
     */
    private void onMove(MotionEvent event) {
        velocityTracker.addMovement(event);
        float deltaX = event.getRawX() - downX;
        float deltaY = event.getRawY() - downY;
        // Subtracted from the offset so the row starts at 0 when the swipe begins instead of
        // jumping by slop; e.g. dx 40 with slop 16 moves it 24, dx -40 moves it -24.
        int slopOffset = deltaX>0 ? slop : -slop;
        if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            swiping = true;

            // Keeps the RecyclerView from taking the gesture over as a scroll while the row is
            // dragged.
            recyclerView.requestDisallowInterceptTouchEvent(true);

            // Cancel RecyclerView's touch (un-highlighting the item)
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                    (MotionEventCompat.getActionIndex(event) << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            recyclerView.onTouchEvent(cancelEvent);
            // The copy came from obtain, so it goes back to the pool once delivered.
            cancelEvent.recycle();
        }

        // Once a swipe has started, every move drags the row, whichever way the finger goes.
        if (swiping) {
            ViewHelper.setTranslationX(downView, deltaX - slopOffset);
            // Alpha reaches 0 at half the width: with viewWidth 1000, dx 250 gives 1 - 0.5 = 0.5
            // and dx 600 clamps to 0.
            ViewHelper.setAlpha(downView, Math.max(0, Math.min(1, 1 - 2 * Math.abs(deltaX) / viewWidth)));
        }
    }

    /**
     * Collapses the row's height from its current value down to 1 by rewriting its layout params
     * on each frame, and queues the row as pending. Only the collapse that brings
     * dismissAnimationsRunning to zero reports: it passes every pending position to onDismiss,
     * then restores each queued view's alpha, translation and height so the views show normally
     * when the list reuses them.
     */
    private void performDismiss(View dismissView, int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --dismissAnimationsRunning;
                if (dismissAnimationsRunning == 0) {
                    // No active animations, process all pending dismisses.
                    // Sort by descending position
                    Collections.sort(pendingDismisses);

                    // Copied from the sorted list index by index, so the array keeps the
                    // descending order.
                    int[] dismissPositions = new int[pendingDismisses.size()];
                    for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = pendingDismisses.get(i).position;
                    }
                    callbacks.onDismiss(recyclerView, dismissPositions);

                    downPosition = RecyclerView.NO_POSITION;

                    ViewGroup.LayoutParams lp;
                    for (PendingDismiss pendingDismiss : pendingDismisses) {
                        // Reset view presentation
                        ViewHelper.setAlpha(pendingDismiss.view, 1f);
                        ViewHelper.setTranslationX(pendingDismiss.view, 0f);
                        lp = pendingDismiss.view.getLayoutParams();
                        lp.height = originalHeight;
                        pendingDismiss.view.setLayoutParams(lp);

                    }

                    long time = SystemClock.uptimeMillis();
                    // A synthetic cancel at the current time and at 0,0 is dispatched through the
                    // RecyclerView so any touch handling still under way from the gesture ends
                    // after the callback.
                    MotionEvent cancel = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    recyclerView.dispatchTouchEvent(cancel);

                    pendingDismisses.clear();
                }
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // Queued before the animation starts, so the entry exists when the end listener runs.
        pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
        animator.start();
    }

    /**
     * Used on ACTION_CANCEL: slides the row back to 0 and full alpha only if it had been dragged,
     * then drops all per-gesture state, including the tracker, so later moves are ignored until
     * the next down.
     */
    private void cancelSwipe() {
        if (downView != null && swiping) {
            // cancel
            ViewPropertyAnimator.animate(downView)
                    .translationX(0f)
                    .alpha(1f)
                    .setDuration(animationTime)
                    .setListener(null);
        }
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    /**
     * Decides the outcome on release. Dragging more than half the width dismisses toward the drag,
     * e.g. width 1000 and dx -600 slides left. Otherwise a fling dismisses toward the fling if its
     * horizontal speed is within the two limits, beats its vertical speed and matches the drag
     * direction. Both need the swipe to have started; any other release slides the row back.
     */
    private void finishSwipe(MotionEvent event) {
        boolean dismiss = false;
        boolean dismissRight = false;
        float deltaX = event.getRawX() - downX;
        velocityTracker.addMovement(event);
        // Velocities come out in pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(velocityTracker.getYVelocity());
        // viewWidth / 2 is integer division, e.g. 1001 gives 500.
        if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
            dismiss = true;
            dismissRight = deltaX > 0;
        } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                && absVelocityY < absVelocityX
                && swiping) {
            // dismiss only if flinging in the same direction as dragging
            dismiss = (velocityX < 0) == (deltaX < 0);
            dismissRight = velocityTracker.getXVelocity() > 0;
        }
        // A row whose adapter position was unknown at the down slides back instead.
        if (dismiss && downPosition != RecyclerView.NO_POSITION) {
            // Copied into finals because downView and downPosition are cleared below, long before
            // the slide-out ends.
            final View dismissView = downView;
            final int dismissPosition = downPosition;
            // Counted before the slide-out, so a collapse that ends meanwhile does not report
            // while this row is still moving.
            ++dismissAnimationsRunning;
            ViewPropertyAnimator.animate(downView)
                    .translationX(dismissRight ? viewWidth : -viewWidth)
                    .alpha(0f)
                    .setDuration(animationTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            performDismiss(dismissView, dismissPosition);
                        }
                    });
        } else {
            ViewPropertyAnimator.animate(downView)
                    .translationX(0f)
                    .alpha(1f)
                    .setDuration(animationTime)
                    .setListener(null);
        }
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    /**
     * Hit-tests the children against the raw touch point converted into the RecyclerView's own
     * coordinates, the space child hit rects are measured in. If canDismiss allows the row found,
     * the start point and position are stored and a tracker is obtained; otherwise downView is
     * cleared and no tracker exists, so the rest of the gesture is ignored.
     */
    private void onDown(MotionEvent event) {
        // Find the child view that was touched (perform a hit test)
        Rect rect = new Rect();
        int childCount = recyclerView.getChildCount();
        int[] listViewCoordinates = new int[2];
        recyclerView.getLocationOnScreen(listViewCoordinates);
        int x = (int) event.getRawX() - listViewCoordinates[0];
        int y = (int) event.getRawY() - listViewCoordinates[1];
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                downView = child;
                break;
            }
        }
        if (downView != null) {
            downX = event.getRawX();
            downY = event.getRawY();
            // May be NO_POSITION, in which case finishSwipe never dismisses.
            downPosition = recyclerView.getChildAdapterPosition(downView);
            if (callbacks.canDismiss(downPosition)) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            } else {
                downView = null;
            }
        }
    }

    /**
     * The returned listener is meant for the same RecyclerView: swipes pause while the user drags
     * the list and resume when it is idle or settling.
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView _recyclerView, int newState) {
                // Pause updates while we are scrolling in the given RecyclerView
                setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        };
    }

    public void setEnabled(boolean enabled) {
        // Pausing blocks new downs and moves, but an up or cancel still ends a swipe already
        // tracked.
        paused=!enabled;
    }

    @Override
    @SuppressLint("AndroidLintClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Read here, not in the constructor, because the list may not be laid out yet when the
        // listener is created.
        if (viewWidth < 2) {
            viewWidth = recyclerView.getWidth();
        }

        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN: {
                if (!paused) {
                    onDown(motionEvent);
                }

                // The down is never consumed, so the RecyclerView still handles taps and scrolls.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null) {
                    cancelSwipe();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker != null) {
                    finishSwipe(motionEvent);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker  != null && !paused) {
                    onMove(motionEvent);
                    // Moves are consumed only after a swipe has started; before that the list
                    // keeps getting them.
                    return swiping;
                }
                break;
            }
        }

        return false;
    }

    /**
     * One queued row; compareTo orders by descending position, e.g. 7 before 3, since 3 - 7 is
     * negative.
     */
    class PendingDismiss implements Comparable<PendingDismiss> {
        public int position;
        public View view;

        public PendingDismiss(int _position, View _view) {
            position = _position;
            view = _view;
        }

        @Override
        public int compareTo(PendingDismiss other) {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * canDismiss is asked on each down for the touched row's position. onDismiss gets the
     * positions of one batch, highest first, so removing them in that order keeps the lower
     * positions valid.
     */
    public interface OnDismissCallback {
        boolean canDismiss(int position);

        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

}
