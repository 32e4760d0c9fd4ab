/*
 * Binds Product items to rows titled with their mp3 file name. A tap is forwarded to the static
 * FragmentOnlineMusic.mOnClickAudio3 listener along with the track's full URL, its position and
 * its file name. The adapter does not download or play anything itself; it only reads the file
 * system to choose each row's icon.
 */
package com.jalvomex.phototovideomaker.Adapter_mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.Model_mm.Product;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.music_mm.FragmentOnlineMusic;

import java.io.File;
import java.util.ArrayList;

/**
 * List of online tracks. Each row's icon shows whether a non-empty track file already exists in
 * FileUtils_mm.TEMP_ONLINE_DIRECTORY.
 */
public class MusicAdapter_mm extends RecyclerView.Adapter<MusicAdapter_mm.ViewHolder> {
    private ArrayList<Product> mProduct;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ic_play;
        private final LinearLayout ll_click;
        public TextView txt_music_name;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.txt_music_name = (TextView) view.findViewById(R.id.txt_music_name);
            this.ic_play = (ImageView) view.findViewById(R.id.ic_play);
            this.ll_click = (LinearLayout) view.findViewById(R.id.ll_click);
        }
    }

    public MusicAdapter_mm(Context context, ArrayList<Product> arrayList) {
        this.mProduct = arrayList;
        this.mContext = context;
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_music, viewGroup, false));
    }

    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        try {
            // The raw file name, including any extension, is used as the row title.
            viewHolder.txt_music_name.setText(this.mProduct.get(i).getMp3file());
            viewHolder.ll_click.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The URL is built by joining the prefix and the file name with no separator,
                    // so any slash has to come from Utils.mOnlineMusicUrl. This callback runs
                    // later, when the row is tapped, so the surrounding try does not cover it.
                    FragmentOnlineMusic.mOnClickAudio3.onclick3(Utils.mOnlineMusicUrl + MusicAdapter_mm.this.mProduct.get(i).getMp3file(), i, MusicAdapter_mm.this.mProduct.get(i).getMp3file());
                }
            });
            // Already downloaded tracks show a play icon, others a download icon
            if (new File(FileUtils_mm.TEMP_ONLINE_DIRECTORY, this.mProduct.get(i).getMp3file()).length() > 0) {
                viewHolder.ic_play.setImageResource(R.drawable.ic_play);
            } else {
                viewHolder.ic_play.setImageResource(R.drawable.ic_download);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemCount() {
        return this.mProduct.size();
    }
}
