package stubs.gd;

import com.solmetro.gd.ndkproxy.file.GDFileSystemImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the secure file system's natives (the GD native library): the container's files lie
 * under the application's files directory, in "container", at their container paths; the logs are
 * uploaded through GDScreens.
 */
@Implements(GDFileSystemImpl.class)
public class ShadowGDFileSystemImpl {

    static File root() {
        final File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "container");
        root.mkdirs();
        return root;
    }

    @Implementation
    protected static String NDK_getAbsoluteEncryptedPath(final String fileName) {
        return new File(root(), fileName.startsWith("/") ? fileName.substring(1) : fileName).getPath();
    }

    @Implementation
    protected static void NDK_uploadLogs() {
        GDScreens.uploadLogs();
    }
}
