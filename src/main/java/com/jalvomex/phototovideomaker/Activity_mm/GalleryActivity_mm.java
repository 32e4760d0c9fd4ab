/*
 * Lets the user pick device images for a slideshow, grouped by folder, and copies the picks into
 * one working folder. The loader queries the system image store, and onLoadFinished groups the
 * rows into the static folderData list. A folder strip chooses which folder the CustomImageAdapter
 * grid shows. Each grid tap appends a SelectionData (folder index, file index, path) to the static
 * selectionData list and raises that image's count; the horizontal strip shows selectionData and
 * removes a pick when tapped. method_next_screen_move checks that 2 to 50 images are picked,
 * copies them in tap order, registers them in the application and opens ImageEditActivity.
 */
package com.jalvomex.phototovideomaker.Activity_mm;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvomex.phototovideomaker.Adapter_mm.GalleryFolderAdapter;
import com.jalvomex.phototovideomaker.Clickapp;
import com.jalvomex.phototovideomaker.Model_mm.FolderData;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.Model_mm.SelectionData;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.CustomFont_mm;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The lists, the count label, the strip adapter and the strip view are static, so the inner
 * adapters' click listeners reach them through the class name; folderData and selectionData stay
 * in step by index.
 */
public class GalleryActivity_mm extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    static TextView tv_count;
    /**
     * Result of the folder search in onLoadFinished, read right after each search.
     */
    Boolean folderFound = Boolean.valueOf(false);
    CustomImageAdapter customImageAdepter;
    static MyRecyclerViewAdapter myRecycleviewAdepter;
    static ArrayList<FolderData> folderData = new ArrayList();
    private RecyclerView gallery_folder_rec_view;
    CardView iv_next;
    GridView gridview_sub;
    int selectedPosition = 0;
    /**
     * Every pick in tap order; the same image can appear more than once, once per tap.
     */
    static ArrayList<SelectionData> selectionData = new ArrayList();
    static RecyclerView recyclerView;
    MyApplican_mm application;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activ_gallery);
        application = MyApplican_mm.getInstance();


        ((ImageView) findViewById(R.id.ic_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryActivity_mm.this.onBackPressed();
            }
        });
        // Logs stack frames 2 to 4 of the current thread through Clickapp.printlog.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i1 = 2; i1 < 5; i1++) {
            Clickapp.printlog(">>>>>d.." + i1 + " : " + elements[i1].toString());
        }
        Clickapp.displayAdmobINter(GalleryActivity_mm.this, true);
        TextView txt_hdr = (TextView) findViewById(R.id.txt_hdr);
        txt_hdr.setText("Select Images");

        txt_hdr.setTypeface(CustomFont_mm.getTypefaceLatoRegular(GalleryActivity_mm.this));
        TextView txt_img = (TextView) findViewById(R.id.txt_img);
        txt_img.setTypeface(CustomFont_mm.getTypefaceLatoRegular(GalleryActivity_mm.this));
        TextView txt_folder = (TextView) findViewById(R.id.txt_folder);
        txt_folder.setTypeface(CustomFont_mm.getTypefaceLatoRegular(GalleryActivity_mm.this));
        TextView txt_tot_images = (TextView) findViewById(R.id.txt_tot_images);
        txt_tot_images.setTypeface(CustomFont_mm.getTypefaceLatoRegular(GalleryActivity_mm.this));
        TextView txt_next = (TextView) findViewById(R.id.txt_next);
        txt_next.setTypeface(CustomFont_mm.getTypefaceLatoRegular(GalleryActivity_mm.this));


        this.gridview_sub = (GridView) findViewById(R.id.gridview_sub);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Starts with no picks, so the rebuild loop in onLoadFinished has nothing to re-map on the
        // first load.
        selectionData = new ArrayList();
        tv_count = (TextView) findViewById(R.id.tv_count);
        this.iv_next = (CardView) findViewById(R.id.iv_next);
        // Loader id 0 with no arguments; the callbacks are onCreateLoader and onLoadFinished
        // below.
        getLoaderManager().initLoader(0, null, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        myRecycleviewAdepter = new MyRecyclerViewAdapter();
        recyclerView.setAdapter(myRecycleviewAdepter);
        iv_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                method_next_screen_move();
            }
        });
    }

    /**
     * Asks the system media scanner to index the given files; the completion callback does
     * nothing.
     */
    public void mediascan(String[] paths) {
        MediaScannerConnection.scanFile(this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }


    /**
     * Deletes only the direct entries of the folder.
     */
    public void deleteImages(File file) {
        for (File f : file.listFiles()) {
            f.delete();
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites dst. read returns -1 at end of stream, which stops the
     * loop. Both streams are closed, also when a read or write fails.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inputStream = new FileInputStream(src);
        try {
            FileOutputStream outputStream = new FileOutputStream(dst);
            try {
                byte[] buff = new byte[1024];
                while (true) {
                    int len = inputStream.read(buff);
                    if (len <= 0) {
                        break;
                    }
                    outputStream.write(buff, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Null projection returns all columns, and "DATE_ADDED DESC" puts the newest images first, so
     * folders are ordered by their newest image and each folder's list runs newest first.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    // Groups the images from the cursor by their parent folder.
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Replaces the list on each load, so folder and file indexes from the old list are no
        // longer valid.
        folderData = new ArrayList();
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
        this.folderFound = Boolean.valueOf(false);
        int position = 0;
        while (true) {
            if (!cursor.moveToNext()) {
                break;
            }
            // A row that fails anywhere in this block is logged and skipped; later rows still
            // load.
            try {
                String path = cursor.getString(columnIndexOrThrow);
                File file = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                // Folders are keyed by the parent's absolute path, for example /a/1.jpg, /b/2.jpg,
                // /a/3.jpg give folder /a at index 0 with [1, 3] and /b at index 1 with [2].
                File folder = file.getParentFile();
                int j = 0;
                while (true) {
                    // The search leaves folderFound and position set for the branch below.
                    // position is only read when a match was found.
                    if (j >= folderData.size()) {
                        break;
                    } else if (folderData.get(j).getFolderName().equals(folder.getAbsolutePath())) {
                        this.folderFound = Boolean.valueOf(true);
                        position = j;
                        break;
                    } else {
                        this.folderFound = Boolean.valueOf(false);
                        j++;
                    }
                }
                ArrayList<ImageData> al_image = new ArrayList<>();
                // A match gets a new list made of the folder's old images plus this one; a new
                // folder starts with just this image.
                if (this.folderFound.booleanValue()) {
                    ImageData imageData = new ImageData();
                    imageData.setImagePath(path);
                    imageData.setSelected(false);
                    // Counts start at zero here, so after the rebuild below each count equals the
                    // number of picks of that image.
                    imageData.setCount(0);
                    al_image.addAll(folderData.get(position).getImageData());
                    al_image.add(imageData);
                    folderData.get(position).setImageData(al_image);
                } else {
                    ImageData obj_model = new ImageData();
                    obj_model.setImagePath(path);
                    obj_model.setSelected(false);
                    obj_model.setCount(0);
                    al_image.add(obj_model);
                    FolderData obj_folder = new FolderData();
                    obj_folder.setFolderName(folder.getAbsolutePath());
                    obj_folder.setImageData(al_image);
                    folderData.add(obj_folder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Picks made before a reload hold positions in the old lists: each is found again by its
        // path and counted there, and a pick whose image is gone is dropped.
        for (int k = selectionData.size() - 1; k >= 0; k--) {
            String picked = selectionData.remove(k).getFilepath();
            for (int f = 0; f < folderData.size(); f++) {
                ArrayList<ImageData> images = folderData.get(f).getImageData();
                for (int n = 0; n < images.size(); n++) {
                    if (images.get(n).getImagePath().equals(picked)) {
                        images.get(n).countadd();
                        selectionData.add(k, new SelectionData(f, n, picked));
                    }
                }
            }
        }
        // The label shows the total number of picks, counting repeats.
        tv_count.setText("(" + selectionData.size() + ")");
        myRecycleviewAdepter.notifyDataSetChanged();
        Log.e("jk", "GalleryActivity_mm(folderData): " + folderData.size());
        // The folder strip and grid are set up only when at least one image was found; the grid
        // first shows folder 0.
        if (!folderData.isEmpty()) {
            this.gallery_folder_rec_view = (RecyclerView) findViewById(R.id.gallery_folder_rec_view);
            this.gallery_folder_rec_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            try {
                customImageAdepter = new CustomImageAdapter(0);
                gridview_sub.setAdapter(customImageAdepter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            GalleryFolderAdapter adapter = new GalleryFolderAdapter(this, folderData, new GalleryFolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {

                    try {
                        selectedPosition = position;


                        // A new grid adapter bound to the tapped folder's index replaces the old
                        // one.
                        customImageAdepter = new CustomImageAdapter(position);
                        gridview_sub.setAdapter(customImageAdepter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            gallery_folder_rec_view.setAdapter(adapter);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Horizontal strip of the picks in tap order; its item count is always the size of
     * selectionData.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {


        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageview);
            }
        }


        public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adeptmage_recycle, parent, false));
        }

        public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, final int position) {
            try {

                // The application context is passed to Glide, so loads are not tied to this
                // activity.
                Glide.with(GalleryActivity_mm.this.getApplicationContext()).load(selectionData.get(position).getFilepath()).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Undoes one pick: lowers the count of the image at the pick's stored
                            // folder and file index.
                            GalleryActivity_mm.folderData.get(GalleryActivity_mm.selectionData.get(position).getFolderIndex()).getImageData().get(GalleryActivity_mm.selectionData.get(position).getFileIndex()).countremove();
                            // The grid is redrawn only when it shows the folder of the removed
                            // pick; another folder's badges are redrawn when its grid is built.
                            if (GalleryActivity_mm.this.customImageAdepter.getRootPosition() == GalleryActivity_mm.selectionData.get(position).getFolderIndex()) {
                                GalleryActivity_mm.this.customImageAdepter.notifyDataSetChanged();
                            }
                            GalleryActivity_mm.selectionData.remove(position);
                            GalleryActivity_mm.tv_count.setText("(" + GalleryActivity_mm.selectionData.size() + ")");
                            // A full refresh rebinds every item, so each click listener gets its
                            // current position after the removal.
                            MyRecyclerViewAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public int getItemCount() {
            return GalleryActivity_mm.selectionData.size();
        }
    }

    /**
     * Grid of the images of one folder; rootPosition is that folder's index in folderData.
     */
    class CustomImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        int rootPosition;

        public int getRootPosition() {
            return this.rootPosition;
        }

        CustomImageAdapter(int rootPosition) {
            this.rootPosition = rootPosition;
            this.mInflater = LayoutInflater.from(GalleryActivity_mm.this);
        }

        public int getCount() {
            return GalleryActivity_mm.folderData.get(this.rootPosition).getImageData().size();
        }

        public Object getItem(int position) {
            return GalleryActivity_mm.folderData.get(this.rootPosition).getImageData().get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled cells through the ViewHolder kept in the view's tag.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.adepr_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.lv_selected = (ImageView) convertView.findViewById(R.id.lv_selected);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                Glide.with(GalleryActivity_mm.this).load(GalleryActivity_mm.folderData.get(this.rootPosition).getImageData().get(position).getImagePath()).into(holder.imageView);
                // A count of 0 shows the empty badge with no number; otherwise the badge shows how
                // many times the image is picked.
                if (GalleryActivity_mm.folderData.get(this.rootPosition).getImageData().get(position).getCount() == 0) {
                    holder.lv_selected.setImageDrawable(GalleryActivity_mm.this.getResources().getDrawable(R.drawable.round_unselect));
                    holder.tv_count.setText("");
                } else {
                    holder.tv_count.setText("" + GalleryActivity_mm.folderData.get(this.rootPosition).getImageData().get(position).getCount());
                    holder.lv_selected.setImageDrawable(GalleryActivity_mm.this.getResources().getDrawable(R.drawable.roundselect));
                }
                final ViewHolder finalHolder = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    // Each tap adds a new pick, even if the image is already picked, so one image
                    // can appear several times in the strip.
                    public void onClick(View v) {
                        try {
                            GalleryActivity_mm.folderData.get(CustomImageAdapter.this.rootPosition).getImageData().get(position).countadd();
                            GalleryActivity_mm.selectionData.add(new SelectionData(CustomImageAdapter.this.rootPosition, position, GalleryActivity_mm.folderData.get(CustomImageAdapter.this.rootPosition).getImageData().get(position).getImagePath()));
                            GalleryActivity_mm.tv_count.setText("(" + GalleryActivity_mm.selectionData.size() + ")");
                            finalHolder.lv_selected.setImageDrawable(GalleryActivity_mm.this.getResources().getDrawable(R.drawable.roundselect));
                            finalHolder.tv_count.setText("" + GalleryActivity_mm.folderData.get(CustomImageAdapter.this.rootPosition).getImageData().get(position).getCount());
                            GalleryActivity_mm.myRecycleviewAdepter.notifyDataSetChanged();
                            // Scrolls the strip toward its end, where the new pick was appended.
                            GalleryActivity_mm.recyclerView.smoothScrollToPosition(GalleryActivity_mm.selectionData.size());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            ImageView lv_selected;
            TextView tv_count;

            ViewHolder() {
            }
        }
    }

    public void onBackPressed() {
        GalleryActivity_mm.super.onBackPressed();
    }

    public void method_next_screen_move() {
        // Fewer than 2 or more than 50 picks only show a message and stay on this screen.
        if (selectionData.size() < 2) {
            Toast.makeText(this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
        } else if (selectionData.size() > 50) {
            Toast.makeText(this, "Max 50 Images", Toast.LENGTH_SHORT).show();
        } else {
            // Empties the application's list from the last index down before it is filled again.
            for (int i = application.getSelectedImages().size() - 1; i >= 0; i--) {
                application.removeSelectedImage(i);
            }
            // Every pass reuses the same hidden folder, which is emptied first so files from an
            // earlier pass do not remain.
            File destinationFolder = new File(FileUtils_mm.APP_DIRECTORY, ".SelectedImage");
            if (!destinationFolder.exists()) {
                destinationFolder.mkdirs();
            }
            deleteImages(destinationFolder);

            ArrayList<String> listpath = new ArrayList<>();
            // The copies follow tap order, and so does the application list.
            for (int i = 0; i < selectionData.size(); i++) {
                File src = new File(selectionData.get(i).getFilepath());
                // The tap index names each copy, for example pick 3 becomes img03.jpg and pick 12
                // becomes img12.jpg; with at most 50 picks the names run from img00 to img49.
                File dst = new File(destinationFolder, String.format("img%02d.jpg", i));
                listpath.add(dst.getAbsolutePath());
                ImageData data = new ImageData();
                data.setImagePath(dst.getAbsolutePath());
                // The application gets the copy's path, not the source path, and this happens
                // before the copy is made.
                application.addSelectedImage(data);

                try {
                    copy(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String[] paths = new String[listpath.size()];
            paths = listpath.toArray(paths);
            mediascan(paths);
            startActivity(new Intent(getApplicationContext(), ImageEditActivity.class));
        }
    }

}
