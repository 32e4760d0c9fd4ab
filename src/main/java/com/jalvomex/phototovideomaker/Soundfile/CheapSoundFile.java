package com.jalvomex.phototovideomaker.Soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An MP3 file (MPEG-1, MPEG-2 or MPEG-2.5 Layer III) read as a list of frames: where each frame
 * lies in the file, its size, and a gain per frame for drawing the waveform. An ID3v2 tag at the
 * start is skipped, as is a Xing/Info (VBR) header frame, which holds no audio. The frames are
 * not decoded; WriteFile copies a run of them into a new file, which plays as an mp3.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /** Returns false to stop reading. */
        boolean reportProgress(double fractionComplete);
    }

    private static final int[] BITRATES_MPEG1_L3 = {
            0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_MPEG2_L3 = {
            0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000},   // MPEG-2.5
            null,                   // reserved
            {22050, 24000, 16000},  // MPEG-2
            {44100, 48000, 32000}}; // MPEG-1

    private File mInputFile;
    private int mNumFrames;
    private int[] mFrameOffsets;
    private int[] mFrameLens;
    private int[] mFrameGains;
    private int mSampleRate;
    private int mSamplesPerFrame;

    public static CheapSoundFile create(String fileName, ProgressListener progressListener)
            throws IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new java.io.FileNotFoundException(fileName);
        }
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.readFile(f, progressListener);
        return soundFile;
    }

    /** Frame length in bytes of the header at b[pos], or 0 when it is no Layer III header. */
    private static int frameLength(byte[] b, int pos) {
        if (pos + 4 > b.length || (b[pos] & 0xFF) != 0xFF || (b[pos + 1] & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (b[pos + 1] >> 3) & 3;
        int layer = (b[pos + 1] >> 1) & 3;
        int bitrateIndex = (b[pos + 2] >> 4) & 15;
        int rateIndex = (b[pos + 2] >> 2) & 3;
        if (version == 1 || layer != 1 || rateIndex == 3) {
            return 0;
        }
        int bitrate = (version == 3 ? BITRATES_MPEG1_L3 : BITRATES_MPEG2_L3)[bitrateIndex];
        if (bitrate == 0) {
            return 0; // free format or a bad index
        }
        int sampleRate = SAMPLE_RATES[version][rateIndex];
        int padding = (b[pos + 2] >> 1) & 1;
        return (version == 3 ? 144000 : 72000) * bitrate / sampleRate + padding;
    }

    private static int bits(byte[] b, int bitPos, int count) {
        int v = 0;
        for (int i = 0; i < count; i++, bitPos++) {
            v = (v << 1) | ((b[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
        }
        return v;
    }

    private void readFile(File inputFile, ProgressListener progressListener) throws IOException {
        mInputFile = inputFile;
        byte[] b = new byte[(int) inputFile.length()];
        try (FileInputStream in = new FileInputStream(inputFile)) {
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) break;
                n += r;
            }
        }

        int pos = 0;
        // ID3v2: "ID3", version (2 bytes), flags, size as four 7-bit bytes; a footer adds 10.
        if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            pos = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F))
                    + ((b[5] & 0x10) != 0 ? 10 : 0);
        }

        int capacity = 1 + b.length / 48;
        mFrameOffsets = new int[capacity];
        mFrameLens = new int[capacity];
        mFrameGains = new int[capacity];
        mNumFrames = 0;
        int nextReport = 0;

        while (pos + 4 <= b.length) {
            int len = frameLength(b, pos);
            // A header must be followed by another header (or the end), else it is not a frame.
            if (len == 0 || (pos + len + 4 <= b.length && frameLength(b, pos + len) == 0
                    && mNumFrames == 0)) {
                pos++;
                continue;
            }
            if (pos + len > b.length) {
                break; // a cut-off last frame
            }
            int version = (b[pos + 1] >> 3) & 3;
            boolean mpeg1 = version == 3;
            boolean crc = (b[pos + 1] & 1) == 0;
            int channels = ((b[pos + 3] >> 6) & 3) == 3 ? 1 : 2;
            int sideInfoStart = pos + 4 + (crc ? 2 : 0);
            int sideInfoLen = mpeg1 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17);

            if (mNumFrames == 0) {
                mSampleRate = SAMPLE_RATES[version][(b[pos + 2] >> 2) & 3];
                mSamplesPerFrame = mpeg1 ? 1152 : 576;
                int tag = pos + 4 + sideInfoLen;
                if (tag + 4 <= b.length && ((b[tag] == 'X' && b[tag + 1] == 'i' && b[tag + 2] == 'n'
                        && b[tag + 3] == 'g') || (b[tag] == 'I' && b[tag + 1] == 'n'
                        && b[tag + 2] == 'f' && b[tag + 3] == 'o'))) {
                    pos += len; // the Xing/Info frame holds no audio
                    continue;
                }
            }

            // Side info: main_data_begin and private bits, scfsi (MPEG-1), then per granule and
            // channel part2_3_length (12), big_values (9), global_gain (8), ... (59 or 63 bits).
            int gain = 0;
            if (sideInfoStart + sideInfoLen <= b.length) {
                int bit = sideInfoStart * 8 + (mpeg1 ? (channels == 1 ? 18 : 20) : (channels == 1 ? 9 : 10));
                int granules = mpeg1 ? 2 : 1;
                for (int i = 0; i < granules * channels; i++) {
                    gain = Math.max(gain, bits(b, bit + 21, 8));
                    bit += mpeg1 ? 59 : 63;
                }
            }

            if (mNumFrames == mFrameOffsets.length) {
                mFrameOffsets = java.util.Arrays.copyOf(mFrameOffsets, mNumFrames * 2);
                mFrameLens = java.util.Arrays.copyOf(mFrameLens, mNumFrames * 2);
                mFrameGains = java.util.Arrays.copyOf(mFrameGains, mNumFrames * 2);
            }
            mFrameOffsets[mNumFrames] = pos;
            mFrameLens[mNumFrames] = len;
            mFrameGains[mNumFrames] = gain;
            mNumFrames++;
            pos += len;

            if (progressListener != null && pos >= nextReport) {
                nextReport = pos + b.length / 100;
                if (!progressListener.reportProgress((double) pos / b.length)) {
                    break;
                }
            }
        }
        if (mNumFrames == 0) {
            throw new IOException("No MP3 frames in " + inputFile);
        }
    }

    /** Copies numFrames frames from startFrame into outputFile, an mp3 of just those frames. */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        startFrame = Math.max(0, Math.min(startFrame, mNumFrames));
        numFrames = Math.max(0, Math.min(numFrames, mNumFrames - startFrame));
        outputFile.createNewFile();
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             FileOutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4096];
            for (int i = startFrame; i < startFrame + numFrames; i++) {
                int len = mFrameLens[i];
                if (len > buffer.length) {
                    buffer = new byte[len];
                }
                in.seek(mFrameOffsets[i]);
                in.readFully(buffer, 0, len);
                out.write(buffer, 0, len);
            }
        }
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }
}
