/*
 * Lists image folders, one row each, with the folder's first image as a Glide thumbnail, the last
 * segment of its path as the title and its image count. One row is highlighted, starting with row
 * 0. Tapping a row's click layout stores that position, reports the view and position to the
 * OnItemClickListener given to the constructor, and rebinds all rows so the highlight follows the
 * tap. The context must be an Activity, because it is cast to one to load the font.
 */
package com.jalvomex.phototovideomaker.Adapter_mm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvomex.phototovideomaker.Model_mm.FolderData;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.CustomFont_mm;

import java.io.File;
import java.util.ArrayList;

public class GalleryFolderAdapter extends RecyclerView.Adapter<GalleryFolderAdapter.ViewHolder> {
    private final OnItemClickListener mClick;
    private ArrayList<FolderData> mFolderdata;
    private Context mContext;
    /**
     * Index of the highlighted folder. It starts at 0, so the first folder is highlighted before
     * any tap.
     */
    private int mpos = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private final RelativeLayout click_bg;
        private final RelativeLayout click_lay;
        public TextView tv_count;
        public TextView tv_folder_name;
        /**
         * This field and tv_folder_name both look up R.id.tv_foldername, so they hold the same
         * TextView. The title text and the font are therefore set on one view.
         */
        private final TextView tv_foldername;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.imageview);
            this.tv_folder_name = (TextView) view.findViewById(R.id.tv_foldername);
            this.click_lay = (RelativeLayout) view.findViewById(R.id.click_lay);
            this.click_bg = (RelativeLayout) view.findViewById(R.id.click_bg);
            this.tv_count = (TextView) view.findViewById(R.id.tv_count);
            this.tv_foldername = (TextView) view.findViewById(R.id.tv_foldername);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public GalleryFolderAdapter(Context context, ArrayList<FolderData> arrayList, OnItemClickListener onItemClickListener) {
        this.mFolderdata = arrayList;
        this.mContext = context;
        this.mClick = onItemClickListener;
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_folder, viewGroup, false));
    }

    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Any exception in this block is printed, and the rest of the block is skipped. For
        // example, a folder with an empty image list makes get(0) throw IndexOutOfBoundsException
        // before the name and count are set. The highlight and click listener below still run.
        try {
            Glide.with(this.mContext).load(this.mFolderdata.get(i).getImageData().get(0).getImagePath()).into(viewHolder.imageView);
            // File.getName returns only the last path segment, so a folder name of
            // "/sdcard/Pictures/Trips" is shown as "Trips".
            File file = new File(this.mFolderdata.get(i).getFolderName());
            viewHolder.tv_folder_name.setText(file.getName());
            int size = this.mFolderdata.get(i).getImageData().size();
            // Concatenating with "" turns the int into text, so setText(CharSequence) is called
            // rather than setText(int), which would treat the number as a resource id. A folder
            // with 12 images shows "12".
            viewHolder.tv_count.setText("" + size);
            viewHolder.tv_foldername.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) this.mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.mpos == i) {
            viewHolder.click_bg.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the highlight from the layout entirely on rows that are not selected.
            viewHolder.click_bg.setVisibility(View.GONE);
        }
        viewHolder.click_lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GalleryFolderAdapter.this.mpos = i;
                GalleryFolderAdapter.this.mClick.onItemClick(view, i);
                // Every row is rebound so the previously highlighted row clears its background.
                GalleryFolderAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public int getItemCount() {
        return this.mFolderdata.size();
    }
}
