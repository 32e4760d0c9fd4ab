/*
 * Variant of ColorAdapter that shows each colour as a filled swatch instead of as tinted text,
 * reusing the parent's colour array, count, items and ids.
 */
package com.jalvomex.phototovideomaker.text_mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvomex.phototovideomaker.R;

/**
 * Grid of text background colours: each cell is a swatch of its colour.
 */
public class BgColorAdapter extends ColorAdapter {
    public BgColorAdapter(int[] colors, Context context) {
        super(colors, context);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // A cell is inflated only when the grid offers none to recycle. The colour is set on every
        // call, so a reused cell never keeps an older colour.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_text_bg, viewGroup, false);
        view.findViewById(R.id.vBgColor).setBackgroundColor(colors[i]);
        return view;
    }
}
