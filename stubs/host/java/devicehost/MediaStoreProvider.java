// Stand-in for an Android device's MediaStore (host side, for Robolectric; authority "media"): the
// image (jpg, jpeg, png) and audio (mp3) tables are the files lying under external storage at the
// time of each query, with the columns _id, _data, title, date_added (file time, seconds) and
// duration (ms, measured with ffprobe), filtered and sorted as the caller asks.
package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaStoreProvider extends ContentProvider {
    static final File ROOT = new File("/storage/emulated/0");
    private static final Map<String, Long> durations = new ConcurrentHashMap<>();

    private final Map<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                    + " date_added INTEGER, duration INTEGER)");
        }
        return true;
    }

    @Override
    public synchronized void shutdown() {
        db.close();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String table = scan(uri);
        Cursor cursor = db.query(table, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.getCount(); // reads the rows now, before a later scan replaces them
        return cursor;
    }

    /** The file is already in place; the new row is the one a scan gives it. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        table(uri);
        String path = values.getAsString("_data");
        return path == null ? null : ContentUris.withAppendedId(uri, idOf(path));
    }

    /** As on a device, deleting a row deletes its file. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = scan(uri);
        int count = 0;
        try (Cursor cursor = db.query(table, new String[]{"_data"}, withId(uri, selection), selectionArgs,
                null, null, null)) {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Milliseconds of a media file or URL as ffprobe measures it; null when it has none. */
    static Long durationMs(String source) {
        if (source == null) {
            return null;
        }
        File file = new File(source);
        boolean url = source.startsWith("http://") || source.startsWith("https://");
        if (!url && !file.isFile()) {
            return null;
        }
        String key = url ? source : source + ":" + file.length() + ":" + file.lastModified();
        Long known = durations.get(key);
        if (known != null) {
            return known;
        }
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", source)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String line;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                line = reader.readLine();
            }
            process.waitFor();
            long duration = Math.round(Double.parseDouble(line.trim()) * 1000);
            durations.put(key, duration);
            return duration;
        } catch (IOException | NumberFormatException | NullPointerException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images")) {
            return "images";
        }
        if (segments.contains("audio")) {
            return "audio";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            return DatabaseUtils.concatenateWhere(selection, "_id=" + last);
        }
        return selection;
    }

    /** Fills the uri's table from the files under external storage. */
    private String scan(Uri uri) {
        String table = table(uri);
        db.delete(table, null, null);
        addFiles(ROOT, table.equals("images"), table);
        return table;
    }

    /** Hidden folders and folders holding a .nomedia file are left out, as the media scanner does. */
    private void addFiles(File dir, boolean images, String table) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                addFiles(file, images, table);
                continue;
            }
            String lower = name.toLowerCase(Locale.ROOT);
            boolean wanted = images
                    ? lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                    : lower.endsWith(".mp3");
            if (!wanted) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_id", idOf(file.getAbsolutePath()));
            values.put("_data", file.getAbsolutePath());
            int dot = name.lastIndexOf('.');
            values.put("title", dot > 0 ? name.substring(0, dot) : name);
            values.put("date_added", file.lastModified() / 1000);
            if (!images) {
                values.put("duration", durationMs(file.getAbsolutePath()));
            }
            db.insert(table, null, values);
        }
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }
}
