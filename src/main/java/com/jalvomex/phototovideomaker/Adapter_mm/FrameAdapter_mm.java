/*
 * Shows a list of bitmaps as tappable tiles and keeps exactly one tile marked as selected, tracked
 * by mpos. A tap stores the tile's position, hands that position and its bitmap to the hosting
 * activity through FrameCallback, then rebinds every row so the marker moves. The first tile
 * starts out marked because mpos begins at 0.
 */
package com.jalvomex.phototovideomaker.Adapter_mm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.R;

import java.util.ArrayList;

public class FrameAdapter_mm extends RecyclerView.Adapter<FrameAdapter_mm.Holder> {
    Activity activity;
    ArrayList<Bitmap> arrayList;
    FrameCallback frameCallback;
    /**
     * Position of the marked tile. It is 0 before any tap, so tile 0 shows the marker on first
     * display even when nothing was chosen.
     */
    private int mpos = 0;

    public interface FrameCallback {
        void FrameClick(int i, Bitmap bitmap);
    }

    public FrameAdapter_mm(Activity activity, ArrayList<Bitmap> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        // The host activity must implement FrameCallback, or this cast throws ClassCastException
        // when the adapter is built.
        this.frameCallback = (FrameCallback) activity;
    }

    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_frame, viewGroup, false));
    }

    public void onBindViewHolder(@NonNull Holder holder, int i) {
        // Turning off recycling makes RecyclerView inflate a fresh holder for this row rather than
        // reusing one from a scrolled-off row.
        holder.setIsRecyclable(false);
        holder.imageView.setImageBitmap(this.arrayList.get(i));
        if (this.mpos == i) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the marker but keeps its layout space, so tiles keep the same size
            // whether or not they are selected.
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FrameAdapter_mm.this.mpos = i;
                FrameAdapter_mm.this.frameCallback.FrameClick(i, FrameAdapter_mm.this.arrayList.get(i));
                // A full refresh is needed because the old tile must also hide its marker. For
                // example, tapping tile 3 while mpos is 0 rebinds both tile 0 and tile 3.
                FrameAdapter_mm.this.notifyDataSetChanged();
            }
        });
    }

    public int getItemCount() {
        return this.arrayList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        private final ImageView ivSelect;

        public Holder(@NonNull View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
            this.ivSelect = view.findViewById(R.id.ivSelect);
        }
    }
}
