package com.jalvomex.phototovideomaker.helperr_mm;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by the grid adapter when the user starts dragging one of its items.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
