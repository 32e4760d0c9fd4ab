package com.coolerfall.download;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Stand-in for the download library's OkHttpDownloader (the library is not served): GETs with OkHttp. */
public class OkHttpDownloader {
    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    Call newCall(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build());
    }
}
