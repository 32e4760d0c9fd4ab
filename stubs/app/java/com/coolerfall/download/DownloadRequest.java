package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

/** Stand-in for the download library's DownloadRequest (the library is not served). */
public class DownloadRequest {
    final String url;
    final int retryTime;
    final long retryIntervalMs;
    final long progressIntervalMs;
    /**
     * Stored from the builder but never read by this stub's DownloadManager, unlike the library,
     * which orders its queue by it.
     */
    final Priority priority;
    final String destinationFilePath;
    final DownloadCallback callback;

    private DownloadRequest(Builder b) {
        url = b.url;
        retryTime = b.retryTime;
        retryIntervalMs = b.retryIntervalMs;
        progressIntervalMs = b.progressIntervalMs;
        priority = b.priority;
        destinationFilePath = b.destinationFilePath;
        callback = b.callback != null ? b.callback : new DownloadCallback();
    }

    public static class Builder {
        private String url;
        private int retryTime = 1;
        private long retryIntervalMs = 3000;
        private long progressIntervalMs = 100;
        private Priority priority = Priority.NORMAL;
        private String destinationFilePath;
        private DownloadCallback callback;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMs = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMs = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /** Accepted for the caller's sake; the stand-in downloads on any network. */
        public Builder allowedNetworkTypes(int types) {
            return this;
        }

        public Builder destinationFilePath(String path) {
            this.destinationFilePath = path;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public DownloadRequest build() {
            if (url == null || destinationFilePath == null) {
                throw new IllegalArgumentException("url and destinationFilePath are required");
            }
            return new DownloadRequest(this);
        }
    }
}
