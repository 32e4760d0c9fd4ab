/*
 * Downloads files one at a time in submission order on a single daemon thread. Each download
 * streams into a ".part" file and renames it to the final name only after the whole body is read.
 * A failure logs and deletes the partial file, and the caller gets no result or callback.
 */
package com.jalvomex.phototovideomaker.Default_mm.bizs;

import android.content.Context;

import com.jalvomex.phototovideomaker.Utill_mm.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Background downloads, one after another on a worker thread. dlStart(url, dirPath) saves the file
 * under its URL's last path segment in dirPath, or in the app's cache folder "dl" when dirPath is null.
 */
public class DLManager {
    private static DLManager sInstance;
    private final File defaultDir;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * One worker thread, so a second dlStart waits until the first finishes. The daemon thread
     * does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DLManager");
        t.setDaemon(true);
        return t;
    });

    private DLManager(Context context) {
        defaultDir = new File(context.getApplicationContext().getCacheDir(), "dl");
    }

    /**
     * Synchronized so that only one instance is made; later calls ignore their context argument.
     */
    public static synchronized DLManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLManager(context);
        }
        return sInstance;
    }

    public void dlStart(final String url, final String dirPath) {
        executor.execute(() -> {
            File dir = dirPath != null ? new File(dirPath) : defaultDir;
            dir.mkdirs();
            String name = url.substring(url.lastIndexOf('/') + 1);
            File target = new File(dir, name);
            // The file appears under its final name only when complete, so a reader never sees a
            // half-written target.
            File part = new File(dir, name + ".part");
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    Log.e("DLManager", "HTTP " + response.code() + " for " + url);
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // If the rename fails, the temporary file is removed and no target is written.
                if (!part.renameTo(target)) {
                    part.delete();
                }
            } catch (Exception e) {
                part.delete();
                Log.e("DLManager", "download failed: " + url + ": " + e);
            }
        });
    }
}
