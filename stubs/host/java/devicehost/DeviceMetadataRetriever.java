// Stand-in for an Android device (host side, for Robolectric): MediaMetadataRetriever reports the
// real duration of a media file, measured with ffprobe.
package devicehost;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class DeviceMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        Long duration = MediaStoreProvider.durationMs(path);
        if (duration != null) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration.toString());
        }
        super.setDataSource(path);
    }
}
