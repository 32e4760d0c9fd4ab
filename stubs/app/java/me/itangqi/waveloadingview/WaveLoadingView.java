/*
 * Draws a circle filled flat from the bottom up to the percentage, with a border and the
 * percentage text drawn over it; unlike the library, the fill has no moving wave and no XML
 * attribute is read.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveLoadingView library (not served from Maven Central): a circle filled from
 * the bottom to the given percentage, with the percentage written in its middle.
 */
public class WaveLoadingView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int progressValue;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(33, 150, 243));
        fillPaint.setColor(Color.rgb(100, 181, 246));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Fill level in percent, 0..100. */
    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f;
        float stroke = Math.max(2f, r / 20f);
        float cx = w / 2f, cy = h / 2f;
        clip.reset();
        clip.addCircle(cx, cy, r - stroke, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        float top = cy + r - 2 * r * progressValue / 100f;
        canvas.drawRect(0, top, w, h, fillPaint);
        canvas.restore();
        borderPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, r - stroke / 2f, borderPaint);
        textPaint.setTextSize(r / 2.5f);
        canvas.drawText(progressValue + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
