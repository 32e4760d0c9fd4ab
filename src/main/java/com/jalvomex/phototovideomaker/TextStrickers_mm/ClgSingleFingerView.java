package com.jalvomex.phototovideomaker.TextStrickers_mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;

/**
 * A sticker laid over the preview. The view fills its container and draws its drawable at a
 * centre, scale and angle of its own. One finger on the drawable moves it; one finger on the
 * handle (the push view, drawn at the drawable's bottom-right corner with a frame around it while
 * shown) turns and sizes it around its centre. Touches outside the drawable are not taken, so
 * they reach the stickers and views below. Touching a sticker shows its handle and hides the
 * handles of the other stickers in Utils.clgstickerviewsList.
 */
public class ClgSingleFingerView extends View {
    private static final int NONE = 0, DRAG = 1, TURN = 2;

    private Drawable mDrawable;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pushRadius;
    private boolean pushShown = true;
    private boolean placed = false;
    private float centerX, centerY, mScale = 1f, mDegree = 0f;
    private int mode = NONE;
    private float lastX, lastY, startDist, startScale, startAngle, startDegree;

    public ClgSingleFingerView(Context context) {
        this(context, null);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pushRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        framePaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        pushPaint.setColor(getResources().getColor(R.color.selected_text_color));
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        placed = false;
        place();
        invalidate();
    }

    public void showPushView() {
        pushShown = true;
        invalidate();
    }

    public void hidePushView() {
        pushShown = false;
        invalidate();
    }

    /**
     * Once the view has a size, the drawable starts centred, at its own size or smaller so that
     * it fits in 80% of the view.
     */
    private void place() {
        if (placed || mDrawable == null || getWidth() == 0 || getHeight() == 0)
            return;
        int w = mDrawable.getIntrinsicWidth(), h = mDrawable.getIntrinsicHeight();
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        mScale = Math.min(1f, 0.8f * Math.min((float) getWidth() / w, (float) getHeight() / h));
        placed = true;
    }

    private void updateMatrix() {
        matrix.reset();
        matrix.postTranslate(-mDrawable.getIntrinsicWidth() / 2f, -mDrawable.getIntrinsicHeight() / 2f);
        matrix.postScale(mScale, mScale);
        matrix.postRotate(mDegree);
        matrix.postTranslate(centerX, centerY);
    }

    private float[] corners() {
        float w = mDrawable.getIntrinsicWidth(), h = mDrawable.getIntrinsicHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        updateMatrix();
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        place();
        if (mDrawable == null || !placed)
            return;
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        mDrawable.draw(canvas);
        canvas.restore();
        if (pushShown) {
            float[] p = corners();
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            path.lineTo(p[2], p[3]);
            path.lineTo(p[4], p[5]);
            path.lineTo(p[6], p[7]);
            path.close();
            canvas.drawPath(path, framePaint);
            canvas.drawCircle(p[4], p[5], pushRadius, pushPaint);
            canvas.drawCircle(p[4], p[5], pushRadius, framePaint);
        }
    }

    private boolean onDrawable(float x, float y) {
        Matrix inverse = new Matrix();
        updateMatrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= mDrawable.getIntrinsicWidth()
                && pt[1] <= mDrawable.getIntrinsicHeight();
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                place();
                if (mDrawable == null || !placed)
                    return false;
                float[] p = corners();
                if (pushShown && Math.hypot(x - p[4], y - p[5]) <= pushRadius * 1.5f) {
                    mode = TURN;
                    startDist = Math.max(1f, (float) Math.hypot(x - centerX, y - centerY));
                    startScale = mScale;
                    startAngle = angle(x, y);
                    startDegree = mDegree;
                } else if (onDrawable(x, y)) {
                    mode = DRAG;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                select();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == TURN) {
                    float dist = (float) Math.hypot(x - centerX, y - centerY);
                    // The smaller side is kept at least as large as the handle, so the sticker
                    // can still be caught.
                    float minScale = 2 * pushRadius / Math.min(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
                    mScale = Math.max(Math.min(minScale, startScale), startScale * dist / startDist);
                    mDegree = startDegree + angle(x, y) - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return mode != NONE;
    }

    /**
     * Makes this sticker the selected one: its handle shows, the others' hide.
     */
    private void select() {
        for (StickerData data : Utils.clgstickerviewsList) {
            if (data.singlefview != this)
                data.singlefview.hidePushView();
        }
        if (getTag() instanceof ClgTagView)
            Utils.selectedPos = ((ClgTagView) getTag()).pos;
        showPushView();
    }
}
