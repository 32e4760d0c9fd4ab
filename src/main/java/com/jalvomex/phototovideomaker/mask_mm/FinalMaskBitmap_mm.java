package com.jalvomex.phototovideomaker.mask_mm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Transition masks. ImageCreatorService cuts each mask out of the outgoing picture (DST_OUT), so
 * the opaque part of a mask is where the incoming picture shows. Every effect's mask grows from
 * nothing at frame 0 to the whole frame at frame ANIMATED_FRAME - 1.
 */
public class FinalMaskBitmap_mm {
    /**
     * Frames of one transition; the duration choice sets it (30 at 2.5 s per image).
     */
    public static int ANIMATED_FRAME = 30;
    /**
     * Set together with ANIMATED_FRAME by the duration choice (10 at 2.5 s per image).
     */
    public static int ANIMATED_FRAME_CAL = 10;

    private static final int GRID = 6;
    /**
     * Tile order of the TILES effect, drawn anew for each image by reinitRect.
     */
    private static final ArrayList<Integer> tileOrder = new ArrayList<>();
    private static final Random random = new Random();

    /**
     * Starts a new transition: the TILES effect gets a new random order for its tiles.
     */
    public static void reinitRect() {
        synchronized (tileOrder) {
            tileOrder.clear();
            for (int i = 0; i < GRID * GRID; i++) {
                tileOrder.add(i);
            }
            Collections.shuffle(tileOrder, random);
        }
    }

    /**
     * Share of the transition done at this frame: 0 at the first frame, 1 at the last.
     */
    static float progress(int frame) {
        if (ANIMATED_FRAME <= 1) {
            return 1f;
        }
        return Math.max(0f, Math.min(1f, frame / (float) (ANIMATED_FRAME - 1)));
    }

    public enum EFFECT {
        CIRCLE_IN {
            void draw(Canvas canvas, int w, int h, float p, Paint paint) {
                float r = (float) Math.hypot(w, h) / 2f * p;
                canvas.drawCircle(w / 2f, h / 2f, r, paint);
            }
        },
        SQUARE_IN {
            void draw(Canvas canvas, int w, int h, float p, Paint paint) {
                float dx = w / 2f * p, dy = h / 2f * p;
                canvas.drawRect(w / 2f - dx, h / 2f - dy, w / 2f + dx, h / 2f + dy, paint);
            }
        },
        WIPE_LEFT {
            void draw(Canvas canvas, int w, int h, float p, Paint paint) {
                canvas.drawRect(0, 0, w * p, h, paint);
            }
        },
        WIPE_DOWN {
            void draw(Canvas canvas, int w, int h, float p, Paint paint) {
                canvas.drawRect(0, 0, w, h * p, paint);
            }
        },
        DIAGONAL {
            void draw(Canvas canvas, int w, int h, float p, Paint paint) {
                // A triangle from the top-left corner whose edge sweeps to the far corner.
                float d = 2f * Math.max(w, h) * p;
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(d, 0);
                path.lineTo(0, d);
                path.close();
                canvas.drawPath(path, paint);
            }
        },
        TILES {
            void draw(Canvas canvas, int w, int h, float p, Paint paint) {
                int shown = Math.round(p * GRID * GRID);
                float tw = w / (float) GRID, th = h / (float) GRID;
                synchronized (tileOrder) {
                    if (tileOrder.isEmpty()) {
                        reinitRect();
                    }
                    for (int k = 0; k < shown; k++) {
                        int t = tileOrder.get(k);
                        float x = (t % GRID) * tw, y = (t / GRID) * th;
                        canvas.drawRect(x, y, x + tw + 1, y + th + 1, paint);
                    }
                }
            }
        };

        abstract void draw(Canvas canvas, int w, int h, float p, Paint paint);

        /**
         * A w x h mask, transparent where the outgoing picture stays and opaque where the incoming
         * one shows at this frame.
         */
        public Bitmap getMask(int w, int h, int frame) {
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            float p = progress(frame);
            if (p <= 0f) {
                return mask;
            }
            Canvas canvas = new Canvas(mask);
            if (p >= 1f) {
                canvas.drawColor(Color.BLACK);
                return mask;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            draw(canvas, w, h, p, paint);
            return mask;
        }
    }
}
