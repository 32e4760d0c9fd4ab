/*
 * Binds each asset path to an image cell and passes taps to one optional listener. The path array
 * stays fixed for the adapter's life, and the item count is its length.
 */
package com.jalvomex.phototovideomaker.Adapter_mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;

/**
 * Shows the sticker images named by asset paths; a tap hands the tapped path to the listener.
 */
public class StickerAdapter_mm extends RecyclerView.Adapter<StickerAdapter_mm.Holder> {
    /**
     * Held as passed in; each position maps straight to an index of this array.
     */
    private final String[] listItem;
    private final Context context;
    /**
     * Stays null until setOnItemClickListener is called; until then, taps do nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String path);
    }

    public StickerAdapter_mm(String[] listItem, Context context) {
        this.listItem = listItem;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_sticker, viewGroup, false));
    }

    public void onBindViewHolder(@NonNull Holder holder, int i) {
        final String path = listItem[i];
        // The bitmap is decoded from assets again on every bind, on the thread that binds, with no
        // caching here.
        holder.ivSticker.setImageBitmap(Utils.getBitmapFromAsset(context, path));
        holder.ivSticker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Read at tap time, so a listener set after binding still receives the clicks.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(view, path);
            }
        });
    }

    public int getItemCount() {
        return listItem.length;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView ivSticker;

        public Holder(@NonNull View view) {
            super(view);
            this.ivSticker = view.findViewById(R.id.ivSticker);
        }
    }
}
