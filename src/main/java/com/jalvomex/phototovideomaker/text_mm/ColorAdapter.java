/*
 * Adapter for a grid of colours: its count, items and ids come straight from the int array, and
 * each cell shows its colour as the text colour of a text view.
 */
package com.jalvomex.phototovideomaker.text_mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvomex.phototovideomaker.R;

/**
 * Grid of text colours: each cell shows a letter in its colour.
 */
public class ColorAdapter extends BaseAdapter {
    /**
     * These fields are protected so that subclasses can draw cells differently over the same data.
     * The adapter holds the caller's array itself, so later edits to that array show at the next
     * bind.
     */
    protected final int[] colors;
    protected final Context context;

    public ColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    public int getCount() {
        return colors.length;
    }

    /**
     * Returns the colour boxed as an Integer.
     */
    public Object getItem(int i) {
        return colors[i];
    }

    /**
     * The position serves as the id, so ids stay stable only while the array keeps its order.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_text_color, viewGroup, false);
        ((TextView) view.findViewById(R.id.tvColor)).setTextColor(colors[i]);
        return view;
    }
}
