// Stand-in for an Android device (host side, for Robolectric): what a device has before the app
// starts. External storage is the real folder /storage/emulated/0, a MediaStore answers from the
// files lying there, the media player knows their real durations, and the ffmpeg binary the app
// installs in its files dir is Debian's /usr/bin/ffmpeg.
package devicehost;

import android.app.Application;
import android.os.Environment;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DeviceLifecycle extends DefaultTestLifecycle {
    private static final Path FFMPEG = Paths.get("/usr/bin/ffmpeg");
    private MediaStoreProvider mediaStore;

    /** Runs before the application is created, so the app's first look at storage sees this. */
    public DeviceLifecycle() {
        MediaStoreProvider.ROOT.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(MediaStoreProvider.ROOT.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void beforeTest(Method method) {
        super.beforeTest(method);
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            Long duration = MediaStoreProvider.durationMs(source(dataSource));
            return duration == null ? null : new ShadowMediaPlayer.MediaInfo(duration.intValue(), 0);
        });
        Application application = RuntimeEnvironment.getApplication();
        File ffmpeg = new File(application.getFilesDir(), "ffmpeg");
        if (!ffmpeg.exists() && Files.isExecutable(FFMPEG)) {
            try {
                Files.createSymbolicLink(ffmpeg.toPath(), FFMPEG);
            } catch (IOException e) {
                throw new IllegalStateException("cannot link " + ffmpeg, e);
            }
        }
    }

    @Override
    public void afterTest(Method method) {
        DeviceContextImpl.destroyAll();
        if (mediaStore != null) {
            mediaStore.shutdown();
        }
        super.afterTest(method);
    }

    /** The path or URL a player was given: Robolectric keeps it as the data source's key. */
    private static String source(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = (String) field.get(dataSource);
            return source.startsWith("file://") ? source.substring("file://".length()) : source;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
