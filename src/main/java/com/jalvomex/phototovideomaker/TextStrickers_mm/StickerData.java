package com.jalvomex.phototovideomaker.TextStrickers_mm;

/**
 * One entry of Utils.clgstickerviewsList: a sticker view on the preview and its index.
 */
public class StickerData {
    public ClgSingleFingerView singlefview;
    public int pos;

    public StickerData(ClgSingleFingerView singlefview, int pos) {
        this.singlefview = singlefview;
        this.pos = pos;
    }
}
