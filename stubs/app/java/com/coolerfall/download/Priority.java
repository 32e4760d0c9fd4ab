package com.coolerfall.download;

/** Stand-in for the download library's Priority (the library is not served): order hint only. */
public enum Priority {
    LOW, NORMAL, HIGH
}
