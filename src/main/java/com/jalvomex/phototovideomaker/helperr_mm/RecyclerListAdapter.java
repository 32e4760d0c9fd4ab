/*
 * Shows each selected image in a grid cell through Glide and lets the grid be reordered by
 * dragging. A long press on a cell hands its holder to the OnStartDragListener, which starts the
 * drag. The touch helper then calls onItemMove for each step, and each move edits the list that
 * was passed in, so its owner sees the new order.
 */
package com.jalvomex.phototovideomaker.helperr_mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.R;

import java.util.ArrayList;

/**
 * Grid of the selected images. A long press starts a drag; a drag moves the item inside the list
 * it was given, so that list (the application's selection) follows the new order.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> {
    private final Context mContext;
    private final OnStartDragListener mDragStartListener;
    /**
     * Kept by reference, not copied, so moves reorder the caller's own list.
     */
    private final ArrayList<ImageData> mItems;

    public RecyclerListAdapter(Context context, OnStartDragListener dragStartListener, ArrayList<ImageData> items) {
        this.mContext = context;
        this.mDragStartListener = dragStartListener;
        this.mItems = items;
    }

    public ArrayList<ImageData> getItems() {
        return mItems;
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_edit_image, parent, false));
    }

    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        Glide.with(mContext).load(mItems.get(position).getImagePath()).into(holder.imageView);
        // The holder, not the position, is handed on, so the drag follows the view even after
        // earlier moves have changed its position.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                mDragStartListener.onStartDrag(holder);
                return true;
            }
        });
    }

    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Moves the item at fromPosition to toPosition, shifting the ones between.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The item is removed and then inserted at toPosition. For example, moving 0 to 2 in
        // [A,B,C] removes A, giving [B,C], then inserts it at 2, giving [B,C,A].
        mItems.add(toPosition, mItems.remove(fromPosition));
        // Reports this single move, so the RecyclerView animates it instead of rebinding every
        // cell.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
        }
    }
}
