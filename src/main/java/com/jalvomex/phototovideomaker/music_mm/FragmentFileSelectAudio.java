/*
 * Lets the user browse shared storage from /storage/emulated/0 and pick an .mp3 file, whose path
 * goes to an onClickAudio2 callback. readFile is the one refresh path: it lists a folder through
 * listFileItems and getFileItem, sorts the entries, rebinds the folder list and rebuilds the
 * breadcrumb list shown by Top_adapter. pathItem holds the current folder and is changed by folder
 * taps, breadcrumb taps and handleBackPressed. listItem and stringArrayList are the lists the
 * adapters display, so readFile refills them in place.
 */
package com.jalvomex.phototovideomaker.music_mm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvomex.phototovideomaker.Model_mm.FileItem;
import com.jalvomex.phototovideomaker.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FragmentFileSelectAudio extends Fragment {
    /**
     * Host activity, captured in onCreateView and used by both adapters and layout managers.
     */
    Context context;
    /**
     * Entries of the folder on screen; this same list object is handed to each new
     * Directory_adapter, so readFile clears and refills it instead of replacing it.
     */
    ArrayList<FileItem> listItem;
    /**
     * mlist shows folder contents vertically; ll_listview_top shows the breadcrumbs horizontally.
     */
    RecyclerView mlist, ll_listview_top;
    TextView tv_no_data;
    /**
     * Current folder path, spelled in more than one way: the start value ends in a slash, parents
     * from handleBackPressed do not, and breadcrumb paths can begin with two slashes.
     */
    String pathItem;
    onClickAudio2 onClickAudio2;
    /**
     * Breadcrumb entries backing Top_adapter, rebuilt by every readFile.
     */
    ArrayList<Model_top_data> stringArrayList;
    ArrayList<String> strings;

    public FragmentFileSelectAudio() {

    }
    /**
     * Sets the callback. A fragment made with the no-argument one, as the system does when it
     * recreates it, takes its host activity as the callback in onCreateView.
     */
    public FragmentFileSelectAudio(onClickAudio2 onClickAudio2) {
        this.onClickAudio2 = onClickAudio2;

    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragmenelect_audio, viewGroup, false);
        this.context = getActivity();
        // If the host activity does not implement onClickAudio2, this cast throws
        // ClassCastException.
        if (this.onClickAudio2 == null) this.onClickAudio2 = (onClickAudio2) getActivity();
        this.listItem = new ArrayList<>();
        strings = new ArrayList<>();
        this.stringArrayList = new ArrayList<>();
        this.mlist = (RecyclerView) inflate.findViewById(R.id.mlist);
        this.ll_listview_top = (RecyclerView) inflate.findViewById(R.id.ll_listview_top);
        this.tv_no_data = (TextView) inflate.findViewById(R.id.tv_no_data);
        this.tv_no_data.setVisibility(View.GONE);

        // handleBackPressed compares pathItem against this exact string, trailing slash
        // included.
        this.pathItem = "/storage/emulated/0/";
        // Loads the start folder at once, so the list is filled before the view is returned.
        readFile(pathItem);
        return inflate;
    }

    /**
     * Back navigation. At the root, in any spelling (going up from a folder gives no trailing
     * slash), the activity finishes. Otherwise pathItem moves up one segment.
     */
    public void handleBackPressed() {
        String str = this.pathItem;
        if (str != null) {
            try {
                // The parent is everything before the last slash, e.g.
                // "//storage/emulated/0//Music" gives "//storage/emulated/0/". It is computed
                // before the root check, so a path without a slash makes substring(0, -1) throw
                // and the catch finishes the activity.
                String parent = str.substring(0, str.lastIndexOf("/"));
                // These spellings match the start value, the parent of a first-level folder, and
                // the root breadcrumb path built in readFile.
                if (this.pathItem.equalsIgnoreCase("/storage/emulated/0/") ||
                        this.pathItem.equalsIgnoreCase("//storage/emulated/0/") ||
                        this.pathItem.equalsIgnoreCase("/storage/emulated/0")) {
                    if (getActivity() != null) {
                        getActivity().finish();
                        return;
                    }
                    return;
                }
                this.listItem.clear();
                readFile(parent);
                // readFile takes the path as its argument, so pathItem can be set after the
                // reload.
                this.pathItem = parent;
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                if (getActivity() != null) {
                    getActivity().finish();
                    return;
                }
                return;
            }
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    /**
     * Collects the non-hidden children of a folder that getFileItem accepts; a path naming a file
     * yields at most that file. listFiles returns null for a missing or unreadable folder, and the
     * resulting NullPointerException is caught, giving an empty list.
     */
    public ArrayList<FileItem> listFileItems(String directoryPath) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        try {
            File f = new File(directoryPath);

            // If path point to Directory
            if (!f.isFile()) {
                // Get file and Directory list
                File[] files = f.listFiles();

                // For each pathname in the pathnames array
                for (int i = 0; i < files.length; i++) {
                    // Ignore Hidden file
                    if (!files[i].isHidden() && getFileItem(files[i]) != null) {
                        list.add(getFileItem(files[i]));
                    }
                }
            } else if (getFileItem(f) != null) {
                list.add(getFileItem(f));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
    /**
     * Returns null for files whose extension fails isMp3. A directory's size counts
     * only its direct child files, not nested folders.
     */
    public FileItem getFileItem(File file) {
        String name, path, modifiedDate;
        Date date = null;
        long media_size;
        boolean isFile, isDirectory, isHidden;
        // The pattern uses the default locale's month names; the same formatter parses the text
        // back below.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
        name = file.getName();
        path = file.getPath();
        modifiedDate = formatter.format(file.lastModified());
        try {
            // The round trip through day-only text drops the time of day, so a file modified at
            // 14:30 gets a date of 00:00 that day in the default time zone.
            date = formatter.parse(modifiedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        isFile = file.isFile();
        isDirectory = file.isDirectory();
        isHidden = file.isHidden();
        media_size = 0;
        try {

            if (file.isDirectory()) {
                // listFiles can return null here too; the outer catch then leaves media_size at 0.
                File[] file_list = file.listFiles();
                for (File f : file_list) {
                    // Calculate size of Folder
                    try {
                        if (f.isFile()) {
                            // If File size
                            media_size += f.length();

                        } else {
                            // If Folder size
                            media_size += 0;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } else if (file.isFile()) {
                media_size = file.length();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (isFile) {
            String ext;
            try {
                // The extension starts at the last dot of the whole path, so "/a.b/song" gives
                // ".b/song". With no dot, lastIndexOf gives -1, substring throws, and the full
                // path is tested instead.
                ext = path.substring(path.lastIndexOf("."));
            } catch (Exception e) {
                ext = path;
            }
            if (isMp3(ext)) {
                return new FileItem(name, path, modifiedDate, isFile, isDirectory, false, media_size, date, isHidden);
            } else {
                return null;
            }
        } else {
            return new FileItem(name, path, modifiedDate, isFile, isDirectory, false, media_size, date, isHidden);
        }

    }
    /**
     * A case-sensitive substring test, so ".MP3" fails and ".mp3x" passes.
     */
    private boolean isMp3(String s) {
        boolean istrue = false;
        if (s.contains(".mp3")) {
            istrue = true;
        }

        return istrue;
    }
    /**
     * Receives the chosen file's path and its position in the sorted folder list, where folders
     * also hold positions.
     */
    public interface onClickAudio2{

        public void onclick2(String s, int audioPosition);

    }
    public void readFile(String directoryPath) {

        // listFileItems builds a new list, so clearing first keeps one copy of each entry.
        listItem.clear();
        listItem.addAll(listFileItems(directoryPath));

        // Case-insensitive by name, with folders and files mixed together.
        Collections.sort(listItem, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem fileItem, FileItem t1) {
                return fileItem.getName().compareToIgnoreCase(t1.getName());
            }
        });

        // Any exception in the view updates below ends the method without a message, skipping the
        // remaining steps.
        try{
            if (listItem.size() == 0){
                tv_no_data.setVisibility(View.VISIBLE);
            }else {
                tv_no_data.setVisibility(View.GONE);
            }
            // A new adapter on each call makes the RecyclerView show the refilled listItem.
            this.mlist.setLayoutManager(new LinearLayoutManager(context));
            this.mlist.setAdapter(new Directory_adapter(context, listItem));

            String stname = directoryPath.replace("/storage/emulated/0", "root");
            File directory = new File(directoryPath);

            // getAbsolutePath drops a trailing slash and collapses repeated ones, so
            // "/storage/emulated/0/" becomes "root" and gets the single root crumb.
            String string = directory.getAbsolutePath().replace("/storage/emulated/0", "root");
            String[] split = string.split("/");
            stringArrayList.clear();
            if (string.equalsIgnoreCase("root")) {
                stringArrayList.add(new Model_top_data("root", directory.getAbsolutePath()));
            } else {
                String lastpath = "";
                // Each non-empty segment extends lastpath, which starts with a slash, so the root
                // segment becomes "/root" and passes the check. For "root/Music" the crumbs are
                // ("root", "//storage/emulated/0/") and ("Music", "//storage/emulated/0//Music");
                // replaceFirst turns the leading "root" back into the storage path, and File
                // collapses the extra slashes when that folder is read.
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].equalsIgnoreCase("")) {
                        lastpath = lastpath + "/" + split[i];
                        if (!lastpath.equalsIgnoreCase("root")) {
                            stringArrayList.add(new Model_top_data(split[i], lastpath.replaceFirst("root", "/storage/emulated/0/")));
                            Log.e("name", "" + split[i]);
                            Log.e("path", "" + lastpath.replaceFirst("root", "/storage/emulated/0/"));
                        }
                    }
                }
            }

            Log.d("===>>>>>", "" + stringArrayList);
            ll_listview_top.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

            ll_listview_top.setAdapter(new Top_adapter(context, stringArrayList));
        }catch (Exception e){

        }


    }
    /**
     * Shows one clickable label per breadcrumb; tapping one reloads that ancestor folder.
     */
    public class Top_adapter extends RecyclerView.Adapter<Top_adapter.MyViewHolder> {
        public ArrayList<Model_top_data> arrayList;
        Context mcontext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_top;


            public MyViewHolder(View view) {
                super(view);
                this.tv_top = (TextView) view.findViewById(R.id.tv_top);
            }
        }
        public Top_adapter(Context context, ArrayList<Model_top_data> arrayList) {
            this.arrayList = arrayList;
            this.mcontext = context;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, final int i) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.top_addfapter, parent, false));
        }

        public void onBindViewHolder(final MyViewHolder myViewHolder,@SuppressLint("RecyclerView") final int i) {
            myViewHolder.tv_top.setText(arrayList.get(i).getName());
            myViewHolder.tv_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the crumb's built path, whose doubled-slash root spelling is one of
                    // those handleBackPressed accepts.
                    pathItem = arrayList.get(i).getPathFile();
                    readFile(pathItem);

                }
            });
        }

        public int getItemCount() {
            return this.arrayList.size();
        }
    }

    /**
     * Lists folders and .mp3 files; tapping a folder goes one level deeper, tapping a file goes to
     * the callback.
     */
    public class Directory_adapter extends RecyclerView.Adapter<Directory_adapter.MyViewHolder> {
        private ArrayList<FileItem> arrayList;
        Context mcontext;

        public Directory_adapter(Context context, ArrayList<FileItem> arrayList) {
            this.arrayList = arrayList;
            this.mcontext = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txt_name_folderr;
            ImageView img_folderr;
            RelativeLayout rl_main_folder;
            private final LinearLayout ll_click;

            public MyViewHolder(View view) {
                super(view);
                this.txt_name_folderr = (TextView) view.findViewById(R.id.txt_name_folderr);
                this.img_folderr = (ImageView) view.findViewById(R.id.img_folderr);
                this.rl_main_folder = (RelativeLayout) view.findViewById(R.id.rl_main_folder);
                this.ll_click = (LinearLayout) view.findViewById(R.id.ll_click);

            }
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dir_listview_content, parent, false));
        }
       boolean flage_set=false;
        int pos_old;

        public void onBindViewHolder(final MyViewHolder myViewHolder,@SuppressLint("RecyclerView") final int i) {
            final FileItem fileItem = arrayList.get(i);
            myViewHolder.txt_name_folderr.setText(fileItem.getName());

            // Both branches set ll_click visibility because recycled holders keep their previous
            // item's state; INVISIBLE still reserves the view's space.
            if (fileItem.isDirectory()) {
                try {
                    myViewHolder.ll_click.setVisibility(View.INVISIBLE);
                    Glide.with(mcontext).load(R.drawable.floder).into(myViewHolder.img_folderr);
                } catch (Exception e) {

                }

            } else if (fileItem.isFile()) {

                myViewHolder.ll_click.setVisibility(View.VISIBLE);
                Glide.with(mcontext).load(R.drawable.ic_music_thumb).into(myViewHolder.img_folderr);
            }


            myViewHolder.rl_main_folder.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    if (fileItem.isDirectory()) {
                        stringArrayList.add(new Model_top_data(fileItem.getName(), fileItem.getPathFile()));
                        pathItem = fileItem.getPathFile();
                        readFile(pathItem);


                    } else if (fileItem.isFile()) {
                        // i is the bound position in listItem, which counts any folders sorted
                        // before the file.
                        onClickAudio2.onclick2(fileItem.getPathFile(), i);

                    }
                }
            });
        }

        public int getItemCount() {
            return this.arrayList.size();
        }
    }
}
