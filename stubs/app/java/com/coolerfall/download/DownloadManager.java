package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the download library's DownloadManager (the library is not served). Each request
 * is fetched with OkHttp on a pool thread into a hidden ".name.part" file beside the destination,
 * which is moved onto the destination on the main thread just before onSuccess. Failed attempts are
 * retried retryTime times, retryInterval apart. All callbacks run on the main thread; after cancel(id)
 * that request gives no more callbacks and leaves no file behind.
 */
public class DownloadManager {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final OkHttpDownloader downloader;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Builder b) {
        downloader = b.downloader;
        executor = Executors.newFixedThreadPool(b.threadPoolSize, r -> {
            Thread t = new Thread(r, "DownloadManager");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Tasks go to the fixed thread pool in the order they are added, and the request's priority is
     * never read here. The library's queue orders waiting requests by priority.
     */
    public int add(DownloadRequest request) {
        final Task task = new Task(NEXT_ID.getAndIncrement(), request);
        tasks.put(task.id, task);
        executor.execute(task::run);
        return task.id;
    }

    public void cancel(int downloadId) {
        Task task = tasks.remove(downloadId);
        if (task != null) {
            task.cancelled = true;
            Call call = task.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    private class Task {
        final int id;
        final DownloadRequest request;
        final File destination;
        final File part;
        volatile boolean cancelled;
        volatile Call call;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            destination = new File(request.destinationFilePath);
            part = new File(destination.getParentFile(), "." + destination.getName() + ".part");
        }

        /** Runs r on the main thread unless this request has been cancelled by then. */
        void post(Runnable r) {
            mainHandler.post(() -> {
                if (!cancelled) {
                    r.run();
                }
            });
        }

        void run() {
            int attempt = 0;
            while (!cancelled) {
                int status = -1;
                try {
                    call = downloader.newCall(request.url);
                    try (Response response = call.execute()) {
                        status = response.code();
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + status + " for " + request.url);
                        }
                        ResponseBody body = response.body();
                        final long total = body.contentLength();
                        post(() -> request.callback.onStart(id, total));
                        long written = 0;
                        long lastReport = System.currentTimeMillis();
                        byte[] buffer = new byte[16 * 1024];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                if (cancelled) {
                                    throw new IOException("cancelled");
                                }
                                out.write(buffer, 0, n);
                                written += n;
                                long now = System.currentTimeMillis();
                                if (now - lastReport >= request.progressIntervalMs) {
                                    lastReport = now;
                                    final long w = written;
                                    post(() -> request.callback.onProgress(id, w, total));
                                }
                            }
                        }
                    }
                    mainHandler.post(this::finish);
                    return;
                } catch (IOException e) {
                    part.delete();
                    if (cancelled) {
                        return;
                    }
                    if (attempt++ < request.retryTime) {
                        post(() -> request.callback.onRetry(id));
                        try {
                            Thread.sleep(request.retryIntervalMs);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    } else {
                        tasks.remove(id);
                        final int code = status;
                        final String msg = String.valueOf(e.getMessage());
                        post(() -> request.callback.onFailure(id, code, msg));
                        return;
                    }
                }
            }
        }

        /** Main thread: a cancel that came first wins and the partial file goes. */
        void finish() {
            tasks.remove(id);
            if (cancelled) {
                part.delete();
                return;
            }
            if (!part.renameTo(destination)) {
                destination.delete();
                if (!part.renameTo(destination)) {
                    part.delete();
                    request.callback.onFailure(id, -1, "cannot move download to " + destination);
                    return;
                }
            }
            request.callback.onSuccess(id, destination.getAbsolutePath());
        }
    }

    public static class Builder {
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;

        /** Accepted for the caller's sake; callbacks go to the main looper. */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            if (downloader == null) {
                downloader = OkHttpDownloader.create(new okhttp3.OkHttpClient());
            }
            return new DownloadManager(this);
        }
    }
}
