/*
 * Turns the effect frames written under the selected theme's image directory into an MP4 through
 * two ffmpeg runs. onHandleIntent calls createVideo, which moves every frame into new_temp as
 * img1.jpg, img2.jpg and so on, derives a frame rate, and starts the first run, which joins the
 * frames with the chosen music into a file in .lastvideos. That run's onFinish clears the frame
 * folders and, on success, starts the second run, which lays bitmap_temp.png over the video and
 * writes the result into My_videos. The second run's onFinish opens ShareActivity or shows a
 * toast, removes the temporary files and stops both services. The onProgress callbacks of both
 * runs turn ffmpeg's time= output into a percentage on ProgressActivity.
 */
package com.jalvomex.phototovideomaker.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvomex.phototovideomaker.Activity_mm.ProgressActivity;
import com.jalvomex.phototovideomaker.Activity_mm.ShareActivity;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;
import com.jalvomex.phototovideomaker.libffmpeg.ExecuteBinaryResponseHandler;
import com.jalvomex.phototovideomaker.libffmpeg.FFmpeg;
import com.jalvomex.phototovideomaker.libffmpeg.LoadBinaryResponseHandler;
import com.jalvomex.phototovideomaker.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.jalvomex.phototovideomaker.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateVideoService extends IntentService {
    public static final int NOTIFICATION_ID = 1001;
    /**
     * Shared by both execute methods; set in onCreate, and loadFFMpegBinary sets it again only if
     * it is still null.
     */
    FFmpeg ffmpeg;
    MyApplican_mm application;
    /**
     * Used by durationToProgress to find the elapsed time ffmpeg prints, such as time=00:00:12.00.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Video length in seconds, set by createVideo. It is the divisor for progress, the -t limit of
     * the first run and the start of the window in which the second run hides the watermark.
     */
    private float totalSecond;
    /**
     * Output of the first run and input of the second; the second run's onFinish deletes
     * everything in its folder.
     */
    String firstPassVideoPath;
    File finalVideoFile;
    /**
     * Most recent progress; durationToProgress returns it for output lines without time=, so the
     * bar does not fall back to 0.
     */
    int last=0;
    private File audioFile;
    private File audioIp;

    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Getting the instance and loading the binary here runs once per service instance, before
        // onHandleIntent is called on the worker thread.
        ffmpeg = FFmpeg.getInstance(CreateVideoService.this);
        loadFFMpegBinary();
    }

    public CreateVideoService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The application object holds the selected images, seconds per image, music and theme
        // that createVideo reads.
        application = MyApplican_mm.getInstance();
        createVideo();
    }

    private void createVideo() {
        // Seconds per image times image count, for example 3 × 8 = 24.
        totalSecond = application.getSecond() * application.getSelectedImages().size();

        Log.e("jk", "Create Video:  tot sec: " + application.getSecond() + "tot Img: " + application.getSelectedImages().size() + " TotSec: " + totalSecond);
        Log.e("jk", "video create start");
        // Writes each collected frame path to video.txt as a "file '<path>'" line; the commands
        // built below read the frames by the img%d.jpg pattern instead.
        for (int i = 0; i < application.videoImages.size(); i++) {
            appendVideoLog(String.format("file '%s'", application.videoImages.get(i)));
        }

        // new_temp gathers the frames of all image folders under one running number, so that one
        // ffmpeg pattern input reads them in order.
        File tempFolder = new File(FileUtils_mm.APP_DIRECTORY, "new_temp");
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
            tempFolder.mkdir();
        }

        // This local, not the field of the same name, is passed to ffmpeg as the second input.
        File audioFile = new File(application.getMusicData().track_data);
        // Holds one folder per image, each filled with that image's transition frames by
        // ImageCreatorService.
        File file = FileUtils_mm.getImageDirectory(application.selectedTheme.toString());

        // Starts at 1, so the first frame moved becomes img1.jpg.
        int kk=1;
        File[] directory = file.listFiles();
        // Names are compared as strings, so folder order in the video depends on their names
        // sorting in the intended order.
        if (directory != null && directory.length > 1) {
            // Sort the list using lexicographical order.
            Arrays.sort(directory, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }
       // Each folder's frames follow the previous folder's, so the folder order fixes the image
       // order in the video.
       for (File folder : directory) {
            File[] frames =  folder.listFiles();
            // Frames are named img00.jpg, img01.jpg and so on, and the two-digit padding makes
            // string order match numeric order up to 100 frames.
            if (frames != null && frames.length > 1) {
                    // Sort the list using lexicographical order.
                    Arrays.sort(frames, new Comparator<File>() {
                        public int compare(File o1, File o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                }

            // Move every frame into the temp folder with a running number
            for (int i = 0; i < frames.length; i++) {
                File frame = frames[i];
                File destination = new File(tempFolder, "img"+kk + ".jpg");
                // Moving rather than copying leaves the per-image folders empty.
                frame.renameTo(destination);
                Log.e("jk", "rename File: file3: " + frame);
                Log.e("jk", "rename File rename to: " + new File(tempFolder, "img"+kk + ".jpg").getAbsolutePath());
                kk++;
            }

        }

        // Counts the files now in new_temp, which is the total number of frames across all
        // folders.
        double allImage= tempFolder.listFiles().length;
        // Frames over the video length in seconds, so result is frames per second.
        // For example, 480 frames / 24 s = 20.0, formatted as "20".
        double seconds=(application.getSecond() * application.getSelectedImages().size());
        float result=(float) (allImage/seconds);
        // Locale.ENGLISH keeps a dot as the decimal separator for ffmpeg, and "##.##" keeps at
        // most two decimals without trailing zeros, for example 17.5 becomes "17.5".
        DecimalFormat twoDForm = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String fpsresult= twoDForm.format(result);

        // img%d.jpg is ffmpeg's numbered-sequence pattern, not a file on disk.
        File frameVideoLastRTemp = new File(tempFolder, "img%d.jpg");
        File tempFolder2 = new File(FileUtils_mm.APP_DIRECTORY, ".lastvideos");
        if (!tempFolder2.exists()) {
            tempFolder2.mkdir();
        }

        // getVideoName gives a name based on the current time.
        File videoName  = new File(tempFolder2, getVideoName());
        firstPassVideoPath=videoName.getAbsolutePath();
        System.gc();

        execFFmpegBinary(cmdCreateVideo2_last(fpsresult,frameVideoLastRTemp.getAbsolutePath(), audioFile.getAbsolutePath(),firstPassVideoPath, totalSecond), tempFolder,tempFolder.listFiles().length);

        // Runs as soon as execute returns.
        application.clearAllSelection();

    }

    /**
     * The load result is only logged; a FFmpegNotSupportedException is caught with no action, and
     * any other exception is logged.
     */
    public void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.e("tag", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(getApplicationContext());
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                    Log.e("tag", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
        } catch (Exception e) {
            Log.e("tag", "EXception no controlada : " + e);
        }
    }

    /**
     * First run. When it finishes, the frames in tempFolder and the contents of .SelectedImage are
     * deleted whatever the outcome, and the second run starts only on success.
     */
    public void execFFmpegBinary(final String[] command, final File tempFolder,final int listFiles) {
        for (String s : command) {
            Log.e("cmd",s);
        }
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // Set only by onSuccess and read in onFinish to choose between the second run and
                // videoNotMade.
                boolean succeeded;

                @Override
                public void onFailure(String s) {
                    Log.e("tag", "FAILED with output : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    succeeded = true;
                    Log.e("tag", "SUCCESS with output : " + s);
                }

                @Override
                public void onProgress(String s) {
                    Log.e("tag", "onProgress" + s);
                    // Progress values go straight to ProgressActivity's static views.
                    int progress =durationToProgress(s);
                    ProgressActivity.tv_textprogresss.setText(progress+ " %");
                    ProgressActivity.mWaveLoadingView.setProgressValue(progress);
                }

                @Override
                public void onStart() {
                    Log.e("tag", "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    // Frames are removed here because the second run reads only the first run's
                    // video file.
                    if (tempFolder.exists()) {

                        File[] files = tempFolder.listFiles();
                        for (File f : files) {
                            f.delete();
                        }
                    }

                    File file1= new File(FileUtils_mm.APP_DIRECTORY,".SelectedImage");
                    if (file1.exists()){
                        for (File file:file1.listFiles()) {
                            file.delete();
                        }

                    }

                    // A failed first pass leaves no video to overlay.
                    if (!succeeded) {
                        videoNotMade();
                        return;
                    }
                    // The watermark image; the second run's onFinish deletes it.
                    File file=new File(FileUtils_mm.APP_DIRECTORY,"bitmap_temp.png");
                    File Temp = new File(FileUtils_mm.APP_DIRECTORY, "My_videos");
                    if (!Temp.exists()) {
                        Temp.mkdir();
                    }
                    finalVideoFile=  new File(Temp, getVideoName());
                    // The second pass reads the first pass's output file, so it is started only
                    // from this callback. Its path is kept in finalVideoFile because the second pass's
                    // onFinish hands it to ShareActivity.
                    execFFmpegBinary_overlay(cmdMakeVideo(firstPassVideoPath,file.getAbsolutePath(),  finalVideoFile.getAbsolutePath()),file);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {

        }
    }

    /**
     * The second run: re-encodes the video as mpeg4, where -q:v 3 sets a fixed quality scale and
     * lower values mean higher quality.
     */
    public String[] cmdMakeVideo(String videoPath, String watermarkPath, String outputVideoPath) {
        // scale2ref stretches the watermark to the video's size, setsar=1 sets its sample aspect
        // ratio to 1, and overlay places it at x=1, y=main_h-overlay_h-1. enable hides it between
        // totalSecond and 210 s. "-map 0:a" needs the input to carry an audio stream, which is
        // copied unchanged.
        String[] complexCommand = {"-i", videoPath, "-filter_complex", "movie=" + watermarkPath + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t,"+totalSecond+",210)') [out]","-map", "[out]", "-map", "0:a","-vcodec", "mpeg4", "-q:v", "3","-acodec","copy", outputVideoPath};
        return complexCommand;

    }

    /**
     * The first run: the -framerate input rate spreads the frames over the video length, -r 20
     * sets the output rate, and -t cuts both streams at f seconds. Both -vcodec and -c:v set the
     * video encoder, and ffmpeg applies the later one, libx264 at crf 23. yuv420p is the pixel
     * format most players accept, and -ac 2 gives stereo audio.
     */
    public static String[] cmdCreateVideo2_last(String frameRate, String input, String audioPath,String outputV,float f) {
        Log.e("jk", "str: " + frameRate);
        Log.e("jk", "str2: " + input);
        Log.e("jk", "str3: " + audioPath);
        Log.e("jk", "str4: " + outputV);
        Log.e("jk", "f: " + f);
        String[] complexCommand = {"-framerate",frameRate,"-start_number","0","-i", input, "-i", audioPath,"-vcodec", "mpeg4", "-q:v", "3","-r","20","-t",f+"","-c:v","libx264","-crf","23","-preset","ultrafast","-pix_fmt","yuv420p","-ac","2", outputV};

        return complexCommand;
    }

    /**
     * Second run; file is the watermark image, deleted when the run finishes.
     */
    public void execFFmpegBinary_overlay(final String[] command, final File file) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                boolean succeeded;

                @Override
                public void onFailure(String s) {
                    Log.e("tag", "FAILED with output : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    succeeded = true;
                    Log.e("tag", "SUCCESS with output : " + s);
                }

                @Override
                public void onProgress(String s) {
                    int progress =durationToProgress(s);
                    ProgressActivity.tv_textprogresss.setText(progress+ " %");
                    ProgressActivity.mWaveLoadingView.setProgressValue(progress);
                    // Relabels the progress screen for the second stage.
                    ProgressActivity.iv_textprocess.setText("Rendering Videos (2/2)");
                }

                @Override
                public void onStart() {
                    Log.e("tag", "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    if (succeeded) {
                        try {
                            // The media scanner broadcast lets gallery apps find the new file.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(finalVideoFile)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent=new Intent(CreateVideoService.this.getApplicationContext(),ShareActivity.class);
                        intent.putExtra("filepath",finalVideoFile.getAbsolutePath());
                        intent.putExtra("backpressed",false);
                        // Starting an activity from a Service context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(CreateVideoService.this, "Video not created", Toast.LENGTH_LONG).show();
                    }

                    // The progress screen is closed on both outcomes.
                    ProgressActivity.closeActivity();

                    if (file.exists()) {
                        file.delete();
                    }

                    // Removes the first run's output, which is only an intermediate file.
                    File dir = new File(FileUtils_mm.APP_DIRECTORY,".lastvideos");
                    if (dir.exists()) {
                        File[] files1 = dir.listFiles();
                        for (File file:files1) {
                            file.delete();
                        }

                    }

                    try {
                        // Also stops ImageCreatorService, in case it is still running.
                        stopService(new Intent(CreateVideoService.this, ImageCreatorService.class));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    CreateVideoService.this.stopSelf();
                    Log.e("onFinish: ", "onFinish");

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }





    /**
     * Failure path of the first run: reports, closes the progress screen and ends the service
     * without a second run.
     */
    private void videoNotMade() {
        Toast.makeText(this, "Video not created", Toast.LENGTH_LONG).show();
        ProgressActivity.closeActivity();
        stopSelf();
    }

    public int durationToProgress(String str){
        // Matches "time=HH:MM:SS.cc" in an ffmpeg output line, and the last match wins. For
        // example, time=00:00:12.00 with totalSecond 24 gives 50.
        Matcher matcher = Pattern.compile(this.timeRe).matcher(str);
        int progress=0;
        if (!TextUtils.isEmpty(str) && str.contains("time=")) {
            while (matcher.find()) {
                String group = matcher.group();
                String substring = group.substring(group.lastIndexOf('=') + 1);
                String[] timeSplit = substring.split(":");
                Log.e("time","totalSecond:"+substring);
                // Converts HH:MM:SS.cc to seconds, for example 01:02:03.50 gives 3600 + 120 + 3.5
                // = 3723.5.
                float elapsedSecond =(Float.valueOf(timeSplit[0])) * 3600+(Float.valueOf(timeSplit[1])) * 60+(Float.valueOf(timeSplit[2]));
                Log.e("time","totalSecond:"+elapsedSecond);
                // A totalSecond of 0 gives an infinite quotient, which the int cast turns into
                // Integer.MAX_VALUE.
                progress = (int) ((elapsedSecond * 100) / totalSecond);
                Log.e("progress_val", "progress:"+progress);
            }

            // Updated only for lines containing time=, so other lines return the previous value.
            last=progress;
        }else {
            Log.e("time","not contain time "+str);

        }
        return last;
    }



    /**
     * The name is Video_ followed by year, English month abbreviation, day, hour, minute and
     * second joined by underscores, then .mp4; two calls within the same second give the same
     * name.
     */
    public String getVideoName() {
        String name = "Video_";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
        name += sdf.format(new Date());
        name += ".mp4";

        return name;
    }


    /**
     * Creates TEMP_DIRECTORY if needed and appends one line per call to video.txt. IOExceptions
     * are printed, not thrown, and the writer is reopened and closed on every call.
     */
    public static void appendVideoLog(String text) {
        if (!FileUtils_mm.TEMP_DIRECTORY.exists()) {
            FileUtils_mm.TEMP_DIRECTORY.mkdirs();
        }
        File logFile = new File(FileUtils_mm.TEMP_DIRECTORY, "video.txt");
        Log.e("FFMPEG", "File append " + text);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
