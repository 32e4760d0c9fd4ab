/*
 * Custom view that draws a sound file's per-frame gains as bars mirrored around a centre line and
 * passes touches to a listener. setSoundFile scales the gains once into mHeights. onDraw samples
 * those heights to fill the width, then calls waveformDraw after each redraw. When the gesture
 * detector reports a fling, that lift goes only to waveformFling; otherwise down, move and up
 * become start, move and end callbacks. The conversion methods read the sound file's rate and
 * frame size, so a file must be set before they are called.
 */
package com.jalvomex.phototovideomaker.music_mm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.phototovideomaker.Soundfile.CheapSoundFile;

/**
 * Draws the frame gains of a CheapSoundFile, the whole track fitted to the view's width.
 * Pixels in the conversions are waveform pixels at one pixel per frame, so millisecsToPixels,
 * pixelsToSeconds and secondsToFrames follow the sound file's frame rate
 * (sample rate / samples per frame), whatever the view's width.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    private CheapSoundFile mSoundFile;
    private double[] mHeights;
    private WaveformListener mListener;
    private final Paint mLinePaint = new Paint();
    private final Paint mCenterPaint = new Paint();
    private final GestureDetector mGestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.rgb(80, 200, 255));
        mCenterPaint.setColor(Color.GRAY);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mListener != null) {
                    mListener.waveformFling(vx);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    /** Takes the gains of soundFile, scaled to 0..1 between the quietest and loudest frame. */
    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        int n = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        // With zero frames both loops are skipped and mHeights ends up empty, which onDraw treats
        // as nothing to draw.
        int min = 255, max = 0;
        for (int i = 0; i < n; i++) {
            min = Math.min(min, gains[i]);
            max = Math.max(max, gains[i]);
        }
        mHeights = new double[n];
        for (int i = 0; i < n; i++) {
            // Scales linearly: with min 10 and max 110, a gain of 60 gives 0.5. When every frame
            // has the same gain, each height is 0.5, which avoids dividing by zero.
            mHeights[i] = max > min ? (gains[i] - min) / (double) (max - min) : 0.5;
        }
        invalidate();
    }

    /**
     * Frames per second of the track, for example 44100 / 1024 ≈ 43.07; the conversions treat one
     * frame as one pixel.
     */
    private double framesPerSecond() {
        return mSoundFile.getSampleRate() / (double) mSoundFile.getSamplesPerFrame();
    }

    /**
     * Rounds to the nearest pixel: 1500 ms at 43.07 frames per second gives 64.6, so the result is
     * 65.
     */
    public int millisecsToPixels(int msecs) {
        return (int) (msecs * framesPerSecond() / 1000.0 + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / framesPerSecond();
    }

    /**
     * Rounds the same way as millisecsToPixels, while pixelsToSeconds returns an unrounded value.
     */
    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling uses up the event, so waveformTouchEnd is skipped for that lift; without a
        // listener the touch is still consumed.
        if (mGestureDetector.onTouchEvent(event) || mListener == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float ctr = getHeight() / 2f;
        canvas.drawLine(0, ctr, w, ctr, mCenterPaint);
        if (mHeights != null && mHeights.length > 0) {
            for (int x = 0; x < w; x++) {
                // Maps each screen column to a proportional frame index, so 1000 frames on a
                // 250-pixel view read every fourth frame. The long product keeps wide views with
                // many frames from overflowing int, and each bar reaches at most half the view's
                // height.
                float h = (float) (mHeights[(int) ((long) x * mHeights.length / w)] * ctr);
                canvas.drawLine(x, ctr - h, x, ctr + h, mLinePaint);
            }
        }
        // The listener is called after the bars are drawn, on every redraw.
        if (mListener != null) {
            mListener.waveformDraw();
        }
    }
}
