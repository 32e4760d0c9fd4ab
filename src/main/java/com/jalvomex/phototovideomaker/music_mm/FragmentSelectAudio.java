/*
 * Lists the MP3 files found in the device's MediaStore audio table and reports the one the user
 * taps. A CursorLoader started in onCreateView queries every audio row ordered by date added.
 * onLoadFinished keeps the rows whose path ends in .mp3 or .MP3 and binds them through
 * GridAdapter. Each bound row reads its duration from the file and formats it with stringForTime,
 * and a tap passes the file's absolute path and row position to the onClickAudio callback.
 */
package com.jalvomex.phototovideomaker.music_mm;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class FragmentSelectAudio  extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Called from the row click listeners, so it must be set before any row is tapped.
     */
    onClickAudio onClickAudio1;
    public interface onClickAudio {
        void onclick(String filepath, int position);
    }

    public FragmentSelectAudio() {
    }

    /**
     * Sets the callback. An instance made with the no-argument constructor, as the system does when
     * it recreates it, takes its host activity as the callback in onCreateView.
     */
    public FragmentSelectAudio(onClickAudio onClickAudio1) {
        this.onClickAudio1 = onClickAudio1;
    }

    RecyclerView gridView;
    Context context;
    /**
     * Replaced rather than cleared on each load, so an adapter from an earlier load keeps its own
     * list.
     */
    ArrayList<ModelMusicList> music_list = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        context = getActivity();
        // When no callback was given, the host must implement onClickAudio, or this cast throws
        // ClassCastException.
        if (onClickAudio1 == null) onClickAudio1 = (onClickAudio) getActivity();

        gridView = (RecyclerView) view.findViewById(R.id.gridview);
        // Loader id 15; initLoader reuses an existing loader with that id, and if that loader
        // already has a result, onLoadFinished receives it again without a new query.
        getLoaderManager().initLoader(15, null, this);

        return view;
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and arguments ask for every column of every row; DATE_ADDED
        // with no direction sorts oldest first.
        return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,null , null, MediaStore.Audio.Media.DATE_ADDED);
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        music_list = new ArrayList<>();

        try {
            // On an empty cursor, moveToFirst returns false, yet the do-while still runs once: the
            // first getString throws, the inner catch prints it, moveToNext returns false, and an
            // adapter over the empty list is set. A null cursor throws here, and the outer catch
            // leaves the view without an adapter.
            data.moveToFirst();
            do {
                try {
                    // The suffix test accepts only two spellings: song.mp3 and SONG.MP3 are kept,
                    // Song.Mp3 is skipped. The Video column constants name the same data and
                    // duration columns that the audio table has.
                    if (data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA)).endsWith(".mp3") || data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA)).endsWith(".MP3")) {
                        ModelMusicList model = new ModelMusicList();
                        model.filepath = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));
                        // The duration column, a millisecond count stored as text.
                        model.duration = data.getString(data.getColumnIndex(MediaStore.Video.Media.DURATION));
                        music_list.add(model);
                    }
                }catch (Exception e){
                    // A row that fails is skipped and the scan goes on with the next row.
                    e.printStackTrace();
                }
            } while (data.moveToNext());

            // Set only after the whole cursor is scanned, and each load installs a new adapter
            // over its own list.
            gridView.setLayoutManager(new LinearLayoutManager(context));
            gridView.setAdapter(new GridAdapter(music_list));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss from one hour up; leftover milliseconds are
     * dropped. For example, 185000 gives 185 s, or 3 min 5 s, shown as "03:05", and 3725000 gives
     * 1 h 2 min 5 s, shown as "1:02:05". Zero, negatives and anything from 24 hours up give
     * "00:00".
     */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        Formatter mFormatter = new Formatter(new StringBuilder(), Locale.getDefault());
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {
        /**
         * The list passed in, kept as the same object; both binding and clicks index into it by
         * position.
         */
        public ArrayList<ModelMusicList> arrayList;

        public class MyViewHolder extends RecyclerView.ViewHolder{
            LinearLayout rl_main, ll_click;
            ImageView ic_play, iv_music;
            RelativeLayout playpauese;
            TextView tv_musicname, tv_musicduaration;

            public MyViewHolder(View itemView) {
                super(itemView);
                rl_main = (LinearLayout) itemView.findViewById(R.id.rl_main);
                ll_click = (LinearLayout)itemView.findViewById(R.id.ll_click);
                ic_play = (ImageView) itemView.findViewById(R.id.ic_play);
                iv_music = (ImageView)itemView.findViewById(R.id.iv_music);
                playpauese = (RelativeLayout)itemView.findViewById(R.id.playpauese);
                tv_musicname = (TextView) itemView.findViewById(R.id.tv_musicname);
                tv_musicduaration = (TextView) itemView.findViewById(R.id.tv_musicduaration);
             }
        }
        public GridAdapter(ArrayList<ModelMusicList> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_audio, parent, false);
            return  new MyViewHolder(itemView);
        }
        int pos_old = 0;
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The row title is the last segment of the path, such as song.mp3.
            holder.tv_musicname.setText(new File(arrayList.get(position).filepath).getName());

            try {
                // The duration is read from the file itself on every bind, and the retriever is
                // released once read. A file that can't be opened, or that reports no duration,
                // throws here. The exception is logged, and the duration text is cleared so the
                // reused row does not show another song's duration.
                MediaMetadataRetriever m = new MediaMetadataRetriever();
                m.setDataSource(arrayList.get(position).filepath);
                String duration = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                m.release();
                String ss = stringForTime(Integer.parseInt(duration));
                // A duration text of "185000" shows as "( 03:05 )".
                holder.tv_musicduaration.setText("( "+ss+" )");
            }catch (Exception e){
                e.printStackTrace();
                holder.tv_musicduaration.setText("");
            }

            try {
                if(pos_old != position){
                    holder.iv_music.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_music.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("onBindView",""+e);
            }

            // A new listener is set on every bind, and it uses the position passed to that bind.
            holder.ll_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAudio1.onclick(new File(arrayList.get(position).filepath).getAbsolutePath(),position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }

    /**
     * One row. filepath is the MediaStore data path, and duration holds the duration text read
     * from the cursor.
     */
    public class ModelMusicList{
        String filepath;
        String duration;
    }
}
