/*
 * Runs a bundled ffmpeg executable as a child process, one command at a time, through one shared
 * instance. loadBinary installs the executable into the app's files folder when needed and reports
 * the result on the main thread. execute runs that file, so it ends in onFailure if the file is
 * not installed. execute marks the instance busy and posts onStart. A worker thread then reads the
 * merged output and posts each line as progress. Finally it posts success or failure, clears the
 * busy flag and posts onFinish.
 */
package com.jalvomex.phototovideomaker.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvomex.phototovideomaker.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.jalvomex.phototovideomaker.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program installed as <filesDir>/ffmpeg, one command at a time. loadBinary
 * installs it (copied from the APK's asset "ffmpeg" when it is not there yet); execute runs a
 * command on its own thread and reports on the main thread.
 */
public class FFmpeg {
    private static final String BINARY_NAME = "ffmpeg";
    /**
     * One instance per process; its running flag is what keeps commands from overlapping.
     */
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean running;

    private FFmpeg(Context context) {
        this.context = context;
    }

    public static synchronized FFmpeg getInstance(Context context) {
        // The application context is stored so the singleton does not keep an activity alive; the
        // given context is used only when that is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new FFmpeg(app);
        } else {
            // Later callers replace the stored context, which is used only for getFilesDir and
            // getAssets.
            instance.context = app;
        }
        return instance;
    }

    private File getBinary() {
        return new File(context.getFilesDir(), BINARY_NAME);
    }

    /**
     * The copy runs on the calling thread before this returns. The handler is called later on the
     * main thread, even when the file was already in place.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean loaded = installBinary();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    private boolean installBinary() {
        File binary = getBinary();
        // An existing executable file is reused without comparing its contents with the asset.
        if (binary.exists() && binary.canExecute()) {
            return true;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(BINARY_NAME);
            File parent = binary.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Overwrites any file already there, such as one that exists but is not executable.
            OutputStream out = new FileOutputStream(binary);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            // Both setting the execute bit and the check after it must succeed. A file system that
            // refuses the bit gives false, which is reported through onFailure.
            return binary.setExecutable(true) && binary.canExecute();
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        // Testing and setting the flag under one lock makes a second call throw instead of
        // starting while the first is running.
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
            }
            running = true;
        }
        final List<String> command = new ArrayList<>();
        // The executable path becomes argv[0], followed by cmd as given. No shell is involved, so
        // arguments need no quoting.
        command.add(getBinary().getAbsolutePath());
        command.addAll(Arrays.asList(cmd));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        // Reading the output blocks until ffmpeg ends, so this runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    // ffmpeg writes its log to stderr. Merging stderr into stdout lets one reader
                    // drain both, so neither pipe fills up and stalls the process.
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // No one answers ffmpeg's questions (e.g. overwrite?): it reads end of input.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // readLine ends a line at '\n', '\r' or both, so each progress update arrives
                    // as a separate line.
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progressLine);
                            }
                        });
                    }
                    // Only exit status 0 counts as success. An IOException from start, for example
                    // when the binary is missing, leaves success false and adds its message to the
                    // output.
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.getMessage());
                } catch (InterruptedException e) {
                    output.append(e.getMessage());
                    Thread.currentThread().interrupt();
                }
                final boolean ok = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        // The flag is cleared after onSuccess or onFailure. A handler that starts
                        // the next command inside those methods therefore gets the exception,
                        // while starting it from onFinish works.
                        synchronized (FFmpeg.this) {
                            running = false;
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }
}
