// Stand-in for an Android device (host side, for Robolectric): the test runner that tests and the
// start command use. It adds the device's shadows (started services run, media durations) and its
// per-test set-up (external storage, MediaStore, ffmpeg); see DeviceLifecycle.
package devicehost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.util.Arrays;

public class DeviceRunner extends RobolectricTestRunner {
    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod frameworkMethod) {
        Class<?>[] shadows = super.getExtraShadows(frameworkMethod);
        Class<?>[] all = Arrays.copyOf(shadows, shadows.length + 2);
        all[shadows.length] = DeviceContextImpl.class;
        all[shadows.length + 1] = DeviceMetadataRetriever.class;
        return all;
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return DeviceLifecycle.class;
    }
}
