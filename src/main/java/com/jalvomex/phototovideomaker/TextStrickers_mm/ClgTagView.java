package com.jalvomex.phototovideomaker.TextStrickers_mm;

/**
 * Tag set on each sticker view: its index in Utils.clgstickerviewsList and a free text.
 */
public class ClgTagView {
    public int pos;
    public String text;

    public ClgTagView(int pos, String text) {
        this.pos = pos;
        this.text = text;
    }
}
