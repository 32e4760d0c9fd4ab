/*
 * Adapter for a grid of fonts named by asset paths. Each cell's text view gets a typeface that is
 * loaded from the app's assets the first time that position is shown, then cached for that
 * position.
 */
package com.jalvomex.phototovideomaker.text_mm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvomex.phototovideomaker.R;

/**
 * Grid of fonts given as asset paths: each cell shows a sample written in its font.
 */
public class FontAdapter extends BaseAdapter {
    private final String[] fonts;
    /**
     * Cache parallel to fonts, filled lazily by getView; a slot stays null until its cell is shown
     * once.
     */
    private final Typeface[] typefaces;
    private final Context context;

    public FontAdapter(String[] fonts, Context context) {
        this.fonts = fonts;
        this.typefaces = new Typeface[fonts.length];
        this.context = context;
    }

    public int getCount() {
        return fonts.length;
    }

    public Object getItem(int i) {
        return fonts[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_font, viewGroup, false);
        // Without the cache, each bind would read the font file again whenever a cell scrolls back
        // into view. Here each position loads its Typeface once for the adapter's lifetime, and a
        // bad asset path fails on first display, not in the constructor.
        if (typefaces[i] == null)
            typefaces[i] = Typeface.createFromAsset(context.getAssets(), fonts[i]);
        ((TextView) view.findViewById(R.id.tvFont)).setTypeface(typefaces[i]);
        return view;
    }
}
