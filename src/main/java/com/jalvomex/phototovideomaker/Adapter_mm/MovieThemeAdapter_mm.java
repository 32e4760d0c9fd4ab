/*
 * Lists every THEMES constant with its thumbnail and name, and checks the box of the theme held in
 * the shared application's selectedTheme. The selection lives in MyApplican_mm, not in the
 * adapter. Picking a different theme stops ImageCreatorService, deletes the old theme's directory
 * on a background thread, clears the application's videoImages and stores the new theme. It then
 * shows PreviewActivity's loader and calls previewActivity.reset() one second later.
 */
package com.jalvomex.phototovideomaker.Adapter_mm;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvomex.phototovideomaker.Activity_mm.PreviewActivity;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;
import com.jalvomex.phototovideomaker.service.ImageCreatorService;
import com.jalvomex.phototovideomaker.themes.THEMES;

import java.util.ArrayList;
import java.util.Arrays;

public class MovieThemeAdapter_mm extends RecyclerView.Adapter<MovieThemeAdapter_mm.Holder> {
    public MyApplican_mm application = MyApplican_mm.getInstance();
    private LayoutInflater inflater;
    public ArrayList<THEMES> list = null;
    public PreviewActivity previewActivity;

    public class Holder extends RecyclerView.ViewHolder {
        CheckBox cbSelect;
        public View clickableView;
        public ImageView ivThumb;
        public TextView tvThemeName;

        public Holder(View view) {
            super(view);
            this.cbSelect = view.findViewById(R.id.cbSelect);
            this.ivThumb = view.findViewById(R.id.ivThumb);
            this.tvThemeName = view.findViewById(R.id.tvThemeName);
            this.clickableView = view.findViewById(R.id.clickableView);
        }
    }

    public MovieThemeAdapter_mm(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
        // values() returns the constants in declaration order, which sets the row order. They are
        // copied into a mutable ArrayList.
        this.list = new ArrayList<>(Arrays.asList(THEMES.values()));
        this.inflater = LayoutInflater.from(previewActivity);
    }

    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(this.inflater.inflate(R.layout.movie_te_items, viewGroup, false));
    }

    public void onBindViewHolder(@NonNull Holder holder, int i) {
        THEMES themes = this.list.get(i);
        // Glide receives an Integer, so its Integer overload loads the value as an Android
        // resource id.
        Glide.with(this.application).load(Integer.valueOf(themes.getThemeDrawable())).into(holder.ivThumb);
        holder.tvThemeName.setText(themes.getName());
        // Themes are compared by enum identity, so only the row matching selectedTheme is checked.
        holder.cbSelect.setChecked(themes == this.application.selectedTheme);
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the theme that is already selected does nothing: nothing is stopped,
                // deleted or refreshed.
                if (MovieThemeAdapter_mm.this.list.get(i) != MovieThemeAdapter_mm.this.application.selectedTheme) {
                    MyApplican_mm.isBreak_servicess = true;
                    Log.e("reset: ", "111111111111200000000000000022222222222");
                    MovieThemeAdapter_mm.this.previewActivity.stopService(new Intent(MovieThemeAdapter_mm.this.previewActivity.getApplicationContext(), ImageCreatorService.class));
                    // The old theme is deleted while selectedTheme still names it. Moving this
                    // after the assignment below would delete the newly chosen theme's directory
                    // instead.
                    MovieThemeAdapter_mm.this.deleteThemeDir(MovieThemeAdapter_mm.this.application.selectedTheme.toString());
                    MovieThemeAdapter_mm.this.application.videoImages.clear();
                    MovieThemeAdapter_mm.this.application.selectedTheme = MovieThemeAdapter_mm.this.list.get(i);
                    // The application receives the enum constant's toString() name, not the
                    // constant itself.
                    MovieThemeAdapter_mm.this.application.setCurrentTheme(MovieThemeAdapter_mm.this.application.selectedTheme.toString());
                    PreviewActivity.flLoader.setVisibility(View.VISIBLE);
                    // The Handler binds to the looper of the thread running onClick, which is the
                    // main thread, so reset() runs there about 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MovieThemeAdapter_mm.this.previewActivity.reset();
                        }
                    }, 1000);
                    // Rebinding moves the checkmark from the old theme's row to the new one.
                    MovieThemeAdapter_mm.this.notifyDataSetChanged();
                }
            }
        });
    }

    public ArrayList<THEMES> getList() {
        return this.list;
    }

    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Starts a new thread for each call and returns right away. Nothing waits for the deletion to
     * finish, so it can still be running when reset() fires.
     */
    public void deleteThemeDir(final String str) {
        new Thread() {
            public void run() {
                FileUtils_mm.deleteThemeDir(str);
            }
        }.start();
    }
}
