package com.coolerfall.download;

/**
 * Stand-in for the download library's DownloadCallback (the library is not served).
 * Every method is called on the main thread; override the ones needed.
 */
public class DownloadCallback {
    public void onStart(int downloadId, long totalBytes) {
    }

    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
