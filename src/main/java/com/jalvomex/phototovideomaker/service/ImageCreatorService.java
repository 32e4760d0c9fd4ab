/*
 * Renders the transition frames for the selected images, which CreateVideoService later joins into
 * a video. onHandleIntent picks the output size from MyApplican_mm.video_formate and calls
 * createImages. For each image position, createImages takes the previous image, cuts it out with
 * the theme effect's mask at each of ANIMATED_FRAME steps, draws it over the current image and
 * writes each step as a JPEG into that position's frame folder. Each written path is appended to
 * application.videoImages, with the last frame of an image added eight extra times, and the share
 * of entries done is posted to the application's OnProgressReceiver on the main thread. The static
 * flags isBreak and isBreak_servicess end the work between steps, isEditModeEnable holds it in a
 * waiting loop, and isImageComplete is false while rendering and set true when it ends.
 */
package com.jalvomex.phototovideomaker.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;
import com.jalvomex.phototovideomaker.Utill_mm.OnProgressReceiver;
import com.jalvomex.phototovideomaker.Utill_mm.ScalingUtilities_mm;
import com.jalvomex.phototovideomaker.mask_mm.FinalMaskBitmap_mm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCreatorService extends IntentService {
    /**
     * Set in onStart and returned by getServiceObject; it stays null until the service has been
     * started once.
     */
    private static ImageCreatorService self;
    public static final String EXTRA_SELECTED_THEME = "selected_theme";
    /**
     * Stored from the intent, but createImages reads the theme from application.selectedTheme.
     */
    private String selectedTheme;
    /**
     * Replaced by the application's selected-image list in onHandleIntent.
     */
    ArrayList<ImageData> arrayList = new ArrayList<>();
    MyApplican_mm application;
    /**
     * Static so that other classes can check whether rendering has ended.
     */
    public static boolean isImageComplete = false;
    /**
     * Image count used as the progress denominator.
     */
    int totalImages = 0;

    public ImageCreatorService(String name) {
        super(name);
    }

    public static ImageCreatorService getServiceObject() {
        return self;
    }

    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = MyApplican_mm.getInstance();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        selectedTheme = intent.getStringExtra(EXTRA_SELECTED_THEME);
        arrayList = application.getSelectedImages();
        application.initArray();
        isImageComplete = false;
        // Names are matched ignoring case; if video_formate matches none of the three, no frames
        // are rendered.
        if (MyApplican_mm.video_formate.equalsIgnoreCase("landscape")) {
            createImages(MyApplican_mm.VIDEO_WIDTH, MyApplican_mm.VIDEO_HEIGHT);

        } else if (MyApplican_mm.video_formate.equalsIgnoreCase("Square")) {
            createImages(MyApplican_mm.square_V_width, MyApplican_mm.square_V_height);
        } else if (MyApplican_mm.video_formate.equalsIgnoreCase("portrait")) {
            createImages(MyApplican_mm.portrait_V_width, MyApplican_mm.portrait_V_height);
        }

    }

    private void createImages(final int width, final int height) {
        try {
            totalImages = arrayList.size();
            Bitmap previousBitmap = null;
            for (int i = 0; i < arrayList.size(); i++) {
                // Checked before each image and again inside the step loop.
                if (MyApplican_mm.isBreak) {
                    break;
                }

                File mFrameDirectory = FileUtils_mm.getImageDirectory(application.selectedTheme.toString(), i);
                Bitmap currentBitmap = null;

                // For position 0, previousBitmap is seeded with image 0, so the first transition
                // runs from image 0 to itself.
                if (i == 0) {
                    Bitmap originalBmp = ScalingUtilities_mm.checkBitmap(arrayList.get(i).imagePath);

                    Bitmap cropBmp = ScalingUtilities_mm.scaleCenterCrop(originalBmp, width, height);

                    Bitmap convertedBmp = ScalingUtilities_mm.convertSameSize(originalBmp, cropBmp, width, height, 1.0F, 0);

                    cropBmp.recycle();
                    originalBmp.recycle();
                    System.gc();
                    currentBitmap = previousBitmap;
                    previousBitmap = convertedBmp;
                } else {
                    // The previous image is decoded again if it is missing or already recycled.
                    if (previousBitmap == null || previousBitmap.isRecycled()) {
                        Bitmap originalBmp = ScalingUtilities_mm.checkBitmap(arrayList.get(i).imagePath);

                        Bitmap cropBmp = ScalingUtilities_mm.scaleCenterCrop(originalBmp, width, height);

                        previousBitmap = ScalingUtilities_mm.convertSameSize(originalBmp, cropBmp, width, height, 1.0F, 0);

                        cropBmp.recycle();
                        originalBmp.recycle();
                    }
                    currentBitmap = previousBitmap;
                }

                // isBreak_servicess stops the service and leaves the loop; it is checked again
                // between each of the costly steps below.
                if (MyApplican_mm.isBreak_servicess){
                    stopSelf();
                    break;
                }

                Log.e("isBreak_servicess   333",""+MyApplican_mm.isBreak_servicess);

                // The image of this position is drawn under the masked previous one
                Bitmap originalBmp = ScalingUtilities_mm.checkBitmap(arrayList.get(i).imagePath);
                if (originalBmp != null) {
                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }

                    Bitmap cropBmp = ScalingUtilities_mm.scaleCenterCrop(originalBmp, width, height);
                    if (cropBmp != null) {
                        currentBitmap = ScalingUtilities_mm.convertSameSize(originalBmp, cropBmp, width, height, 1.0F, 0);
                        cropBmp.recycle();
                    }

                    originalBmp.recycle();
                }
                System.gc();

                if (MyApplican_mm.isBreak_servicess){
                    stopSelf();
                    break;
                }

                FinalMaskBitmap_mm.reinitRect();
                // Effects cycle through the theme's list; with 3 effects, position 3 uses effect 0
                // again.
                FinalMaskBitmap_mm.EFFECT effect = application.selectedTheme.getTheme().get(i % application.selectedTheme.getTheme().size());

                // One output frame per mask step j.
                for (int j = 0; j < FinalMaskBitmap_mm.ANIMATED_FRAME; j++) {
                    if (MyApplican_mm.isBreak) {
                        break;
                    }

                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }

                    Bitmap tempbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_OUT erases the destination wherever the mask is opaque, so the mask cuts
                    // holes in the previous image.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                    Canvas tempCanvas = new Canvas(tempbitmap);
                    tempCanvas.drawBitmap(previousBitmap, 0, 0, null);

                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }

                    Bitmap mask = effect.getMask(width, height, j);
                    tempCanvas.drawBitmap(mask, 0, 0, paint);

                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }



                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas tempCanvas2 = new Canvas(result);

                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }

                    // The current image is drawn first, so it shows through the holes cut in the
                    // previous image drawn on top.
                    tempCanvas2.drawBitmap(currentBitmap, 0, 0, null);

                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }

                    tempCanvas2.drawBitmap(tempbitmap, 0, 0, new Paint());




                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }

                    // Two-digit numbering keeps CreateVideoService's name sort in numeric order.
                    File file = new File(mFrameDirectory, String.format("img%02d.jpg", j));

                    try {
                        // An older frame with the same name from an earlier run is replaced.
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        // Use the compress method on the BitMap object to write image to the OutputStream
                        result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        Log.e("jk", "createImages" + file.getAbsolutePath());

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (MyApplican_mm.isBreak_servicess){
                        stopSelf();
                        break;
                    }

                    boolean isAddNewImage = false;
                    // Waits without sleeping until edit mode ends or a break flag is set. A
                    // pending min_pos rewinds i to that position so rendering resumes there.
                    while (application.isEditModeEnable) {
                        if (application.min_pos != Integer.MAX_VALUE) {
                            i = application.min_pos;
                            isAddNewImage = true;
                        }
                        if (MyApplican_mm.isBreak) {
                            isImageComplete = true;
                            stopSelf();
                            break;
                        }

                        if (MyApplican_mm.isBreak_servicess){
                            stopSelf();
                            break;
                        }
                    }

                    // After a rewind, videoImages is cut back to the entries of the images before
                    // i. For example, with ANIMATED_FRAME 30 and i = 2, the first 76 entries are
                    // kept.
                    if (isAddNewImage) {
                        ArrayList<String> test = new ArrayList<>();
                        test.addAll(application.videoImages);
                        application.videoImages.clear();
                        // The paths of the images before i (ANIMATED_FRAME frames and the 8
                        // repeats of the last one each) are kept.
                        int j2 = Math.min(test.size(), i * (FinalMaskBitmap_mm.ANIMATED_FRAME + 8));
                        for (int j3 = 0; j3 < j2; j3++) {
                            application.videoImages.add(test.get(j3));

                            if (MyApplican_mm.isBreak_servicess){
                                stopSelf();
                                break;
                            }
                        }
                        // Integer.MAX_VALUE means no rewind is pending.
                        application.min_pos = Integer.MAX_VALUE;
                    }

                    if (MyApplican_mm.isBreak) {
                        break;
                    }
                    // Added after any cut-back, so this frame follows the kept entries.
                    application.videoImages.add(file.getAbsolutePath());

                    // On the last step the finished image is listed 8 more times, holding it on
                    // screen for 8 more frames of the list.
                    if (j == FinalMaskBitmap_mm.ANIMATED_FRAME - 1) {
                        for (int k=0; k<8; k++) {
                            if (MyApplican_mm.isBreak) {
                                break;
                            }
                            application.videoImages.add(file.getAbsolutePath());

                            if (MyApplican_mm.isBreak_servicess){
                                stopSelf();
                                break;
                            }
                        }
                    }

                    calculateProgress(i, j);
                }
                // The current image becomes the previous image for the next position's transition.
                previousBitmap = currentBitmap;
            }

            // Glide requires clearDiskCache off the main thread, and onHandleIntent runs on the
            // worker thread. isImageComplete is also set when a break leaves the loop early.
            Glide.get(ImageCreatorService.this).clearDiskCache();
            isImageComplete = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    private void calculateProgress(int i, int j) {
        // Each image adds ANIMATED_FRAME path entries plus 8 repeats of its last frame. With 5
        // images at 30 frames the denominator is 190, so 95 entries show 50 %.
        final int progress = (int) ((application.videoImages.size() * 100f) / (totalImages * (FinalMaskBitmap_mm.ANIMATED_FRAME + 8)));
        // Posting to the main looper makes the receiver run on the main thread instead of the
        // worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                // The receiver may be unset, in which case the update is dropped.
                if (onProgressReceiver != null) {
                    onProgressReceiver.onImageProgressUpdate(progress);
                }
            }
        });
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        // Called for each start request, so self always points to the latest started instance.
        self = this;
        super.onStart(intent, startId);
    }


}
