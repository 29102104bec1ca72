/*
 * Exercises GDFileSystem against a Robolectric activity: a file is created, appended to, read
 * back, listed through this package's File class, and found at the path getAbsoluteEncryptedPath
 * gives, under the activity's files directory. Every test first runs activityInit, which the file
 * calls here follow. Opening a name that was never written must throw FileNotFoundException.
 */
package com.solmetro.gd.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.solmetro.gd.GDAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDFileSystemTest {

    @Before
    public void startGD() {
        GDAndroid.getInstance().activityInit(Robolectric.setupActivity(android.app.Activity.class));
    }

    private static byte[] readAll(final InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void fileWrittenIsReadBackListedAndKeptAtItsEncryptedPath() throws Exception {
        // File here is this package's class, and the directory is made before the first write into
        // it.
        final File dir = new File("/jobs");
        assertTrue(dir.mkdir());
        try (OutputStream out = GDFileSystem.openFileOutput("jobs/a.pdf", Context.MODE_PRIVATE)) {
            out.write("%PDF-1".getBytes(StandardCharsets.UTF_8));
        }
        // The relative name above and this absolute one reach the same file, so MODE_APPEND adds
        // to the bytes already written.
        try (OutputStream out = GDFileSystem.openFileOutput("/jobs/a.pdf", Context.MODE_APPEND)) {
            out.write(" page".getBytes(StandardCharsets.UTF_8));
        }

        assertArrayEquals("%PDF-1 page".getBytes(StandardCharsets.UTF_8), readAll(GDFileSystem.openFileInput("/jobs/a.pdf")));

        final java.io.File[] listed = new File("jobs").listFiles();
        assertEquals(1, listed.length);
        assertEquals("a.pdf", listed[0].getName());
        assertEquals("/jobs/a.pdf", listed[0].getAbsolutePath());
        // Eleven is the six bytes of the first write plus the five that were appended.
        assertEquals(11, listed[0].length());

        final String stored = GDFileSystem.getAbsoluteEncryptedPath("jobs/a.pdf");
        assertTrue(stored.startsWith(Robolectric.setupActivity(android.app.Activity.class).getFilesDir().getPath()));
        // Read with java.nio, outside GDFileSystem, the stored file holds the same bytes that were
        // written.
        assertArrayEquals("%PDF-1 page".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Paths.get(stored)));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileCannotBeOpened() throws Exception {
        GDFileSystem.openFileInput("cache/none");
    }
}
