/*
 * Custom view that marks a range on a 0..maxValue scale with two circular thumbs and can show a
 * vertical playing mark. A press picks the nearer thumb. Each drag step moves that thumb while
 * keeping left at or below right, then reports both values through changed(), which also redraws.
 * Values map linearly to x positions across the width minus one thumb radius at each end, so toX
 * and toValue undo each other up to rounding. setLeftProgress and setRightProgress clamp only to
 * 0..maxValue, not against each other, and they notify the listener just as a drag does.
 */
package com.jalvomex.phototovideomaker.music_mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from 0 to the max value with two draggable thumbs, left and right, that mark a range.
 * The listener hears every change of either thumb. A playing mark shows the player's position
 * until removeVideoStatusThumb clears it.
 */
public class AudioSliceSeekBar2 extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * These are the values of selectedThumb; 0 means no drag is in progress.
     */
    private static final int LEFT = 1, RIGHT = 2;

    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    private int selectedThumb = 0;
    /**
     * -1 hides the playing mark; onDraw draws it only when the value is 0 or more.
     */
    private int playingProgress = -1;
    private boolean sliceBlocked = false;
    /**
     * The radius is 10 dp in pixels and is also the inset of both track ends, so a thumb at 0 or
     * at maxValue stays fully inside the view.
     */
    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioSliceSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.rgb(80, 200, 255));
        rangePaint.setStrokeWidth(4 * density);
        leftPaint.setColor(Color.rgb(60, 180, 75));
        rightPaint.setColor(Color.rgb(230, 80, 60));
        playPaint.setColor(Color.WHITE);
        playPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** 1 while the left thumb is dragged, 2 for the right one, 0 when none is. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int progress) {
        // The value is clamped to 0..maxValue, so with maxValue 100 an input of 150 becomes 100
        // and -5 becomes 0; nothing here keeps it at or below rightProgress.
        leftProgress = Math.max(0, Math.min(progress, maxValue));
        changed();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int progress) {
        rightProgress = Math.max(0, Math.min(progress, maxValue));
        changed();
    }

    public void setMaxValue(int maxValue) {
        // The current thumb and playing values are not clamped again, so after a smaller max they
        // can lie past it until they are set anew.
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * Uses the same scale as the thumbs; any negative value hides the mark, just as
     * removeVideoStatusThumb does.
     */
    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playingProgress = -1;
        invalidate();
    }

    /** While blocked, the thumbs can't be dragged. */
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    /**
     * Used by both setters and by every drag step, so the listener hears both values each time,
     * even when a step leaves them unchanged.
     */
    private void changed() {
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    /**
     * Gives an x inside [thumbRadius, width - thumbRadius]; with width 220, radius 10 and max 100,
     * value 50 gives 10 + 200 * 50 / 100 = 110. When maxValue is 0 or less, every value sits at
     * the left end.
     */
    private float toX(int value) {
        float usable = getWidth() - 2 * thumbRadius;
        return thumbRadius + (maxValue > 0 ? usable * value / (float) maxValue : 0);
    }

    /**
     * Inverts toX, rounding to the nearest value and clamping to 0..maxValue; with the same
     * numbers, x 115 gives 105 / 200 * 100 = 52.5, which rounds to 53. Returns 0 while the view is
     * too narrow to hold both thumbs, as before layout.
     */
    private int toValue(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        if (usable <= 0) {
            return 0;
        }
        float v = (x - thumbRadius) / usable * maxValue;
        return (int) Math.max(0, Math.min(maxValue, v + 0.5f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while blocked leaves the touch to the views behind.
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one toward which the touch lies.
                float dl = Math.abs(x - toX(leftProgress)), dr = Math.abs(x - toX(rightProgress));
                // When both thumbs sit at the same value they share one x: a press left of it
                // takes LEFT, so that thumb can move down, and a press on it or to its right takes
                // RIGHT.
                selectedThumb = dl < dr || (dl == dr && x < toX(leftProgress)) ? LEFT : RIGHT;
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == LEFT) {
                    // Each thumb stops at the other, so leftProgress never passes rightProgress
                    // during a drag.
                    leftProgress = Math.min(toValue(x), rightProgress);
                } else if (selectedThumb == RIGHT) {
                    rightProgress = Math.max(toValue(x), leftProgress);
                }
                changed();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection here means later MOVE events change no thumb until the
                // next press picks one again.
                selectedThumb = 0;
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float xl = toX(leftProgress), xr = toX(rightProgress);
        // The order is track, then range, then playing line, then thumbs, so the thumbs are drawn
        // over the line.
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, trackPaint);
        canvas.drawLine(xl, cy, xr, cy, rangePaint);
        if (playingProgress >= 0) {
            float xp = toX(playingProgress);
            canvas.drawLine(xp, 0, xp, getHeight(), playPaint);
        }
        canvas.drawCircle(xl, cy, thumbRadius, leftPaint);
        canvas.drawCircle(xr, cy, thumbRadius, rightPaint);
    }
}
