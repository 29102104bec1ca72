/*
 * Drives the Preview activity under Robolectric with content in the forms other apps send it:
 * ACTION_VIEW data, ACTION_SEND and ACTION_SEND_MULTIPLE streams, file URIs, a content provider
 * that answers with a path, and a container file-transfer broadcast. Before each test, setUp
 * stores settings with the terms accepted and registers the Media provider over a fresh temporary
 * folder. printed() runs one preview through its lifecycle and reads back the bytes of every
 * printable item handed to DirectorySearch. Other tests check that text loads into the web view,
 * that a local-file preview hides the print bar, and that empty intents or paths into the app's
 * own files raise the invalid-content dialog.
 */
package com.hp.eprint.ppl.client.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.activities.directory.DirectorySearch;
import com.solmetro.gd.file.GDFileSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A4: content that other apps share opens in the preview and goes on to the printer search. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Minimal PDF-shaped bytes; the tests only compare printed contents with them byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj <<>> endobj\n%%EOF\n".getBytes();

    /**
     * The application singleton; printable-data contexts are looked up on it by the id the search
     * intent carries.
     */
    private GoodApplicationData app;
    /**
     * A new temporary folder per test, holding report.pdf and notes.txt for both the Media
     * provider and file URIs.
     */
    private File shared;

    /**
     * A media provider: a content URI's projected path is the file of that name in the shared folder;
     * it has no row for a name that is not there.
     */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp assigns it before
         * registration so queries resolve against the current test's folder.
         */
        static File folder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds one value, so it fits a projection of exactly one column, which
            // callers read as the file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = new File(folder, uri.getLastPathSegment());
            if (file.exists()) {
                cursor.addRow(new Object[] {file.getPath()});
            }
            return cursor;
        }

        /**
         * Only query has behaviour; onCreate returns true so the provider can be registered, and
         * the write operations do nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = GoodApplicationData.getInstance();
        // Settings are created, marked as accepted and stored before any screen is opened.
        app.setApplicationSettings(app.createBaseAppSettings("1.0"));
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        Screens.storeSettings(app);
        // Maps the pdf extension to application/pdf so a file URI such as report.pdf can resolve
        // its type through MimeTypeMap.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shared = Files.createTempDirectory("shared").toFile();
        Files.write(new File(shared, "report.pdf").toPath(), PDF);
        Files.write(new File(shared, "notes.txt").toPath(), "notes".getBytes());
        Media.folder = shared;
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Drains the item's stream into memory; try-with-resources closes the stream even when the
     * copy throws.
     */
    private static byte[] read(PrintableData data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = data.getStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    /** The preview opened with that intent; returns the contents it handed to the printer search. */
    private List<byte[]> printed(Intent intent) throws Exception {
        // Takes the preview through pause, stop and destroy so that whatever it starts along the
        // way is recorded before it is checked.
        Screens.open(Preview.class, intent).pause().stop().destroy();
        // getNextStartedActivity removes the intent it returns, so each call to printed sees the
        // activity started by its own preview.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(DirectorySearch.class.getName(), search.getComponent().getClassName());
        List<byte[]> contents = new ArrayList<byte[]>();
        // The context id travels in the "ePrint_PrintableDataContextId" extra; contents are
        // returned in list order, which the multiple-share case relies on.
        for (PrintableData data : app.getPrintableDataContext(search.getStringExtra("ePrint_PrintableDataContextId"))
                .getPrintableDataList()) {
            contents.add(read(data));
        }
        return contents;
    }

    @Test
    public void sharedContentGoesToThePrinterSearch() throws Exception {
        Uri document = Uri.parse("content://docs/42");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(document, () -> new ByteArrayInputStream(PDF));
        assertArrayEquals(PDF, printed(new Intent(Intent.ACTION_VIEW).setDataAndType(document, "application/pdf")).get(0));
        // The same document sent as an EXTRA_STREAM share must reach the search with identical
        // bytes.
        assertArrayEquals(PDF, printed(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, document)).get(0));
        // content that its provider gives as a stream only, with no path
        Uri scan = Uri.parse("content://media/scan.pdf");
        // Media has no scan.pdf, so its query returns no row and the bytes can only come from this
        // supplier.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(scan, () -> new ByteArrayInputStream(PDF));
        assertArrayEquals(PDF, printed(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, scan)).get(0));

        // Mixes a provider URI that resolves to a path with a plain file URI; index 0 must be the
        // notes text and index 1 the PDF.
        ArrayList<Uri> two = new ArrayList<Uri>(Arrays.asList(Uri.parse("content://media/notes.txt"),
                Uri.fromFile(new File(shared, "report.pdf"))));
        List<byte[]> both = printed(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        assertArrayEquals("notes".getBytes(), both.get(0));
        assertArrayEquals(PDF, both.get(1));

        // A file that another container app sent, as GoodServiceProvider announces it.
        new com.solmetro.gd.file.File("Inbox").mkdir();
        // Writes the PDF into the container file system at the same relative path that the
        // broadcast then names.
        try (OutputStream out = GDFileSystem.openFileOutput("Inbox/report.pdf", 0)) {
            out.write(PDF);
        }
        // The broadcast carries only the container path; idling the main looper delivers it, and
        // the activity it starts is then replayed into a fresh preview by printed.
        app.sendBroadcast(new Intent("good.transfer_file").putExtra("good.transfer_file", "Inbox/report.pdf"));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(PDF, printed(shadowOf(app).getNextStartedActivity()).get(0));
    }

    @Test
    public void viewableContentIsShownThenPrinted() throws Exception {
        String notes = new File(shared, "notes.txt").getPath();
        // Opens a file URL for the text file; idling lets the preview's posted loading run before
        // the web view is inspected.
        Preview preview = Screens.open(Preview.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + notes))).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file://" + notes, shadowOf((WebView) preview.findViewById(R.id.preview_webview)).getLastLoadedUrl());
        // A positive measured height shows that the web view was laid out rather than left
        // collapsed.
        assertTrue(preview.findViewById(R.id.preview_webview).getMeasuredHeight() > 0);

        // Clicking the bottom bar starts the search straight away, without finishing the preview.
        preview.findViewById(R.id.preview_bottombar).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        // The printable item keeps the original file path rather than a copied location.
        assertEquals(notes, app.getPrintableDataContext(search.getStringExtra("ePrint_PrintableDataContextId"))
                .getPrintableDataList().get(0).getPath());

        // The app's own preview of a file it holds has nothing to print from.
        preview = Screens.open(Preview.class, new Intent().putExtra(Preview.LOCAL_FILE_PATH, notes)).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, preview.findViewById(R.id.preview_bottombar).getVisibility());
    }

    /** An intent with nothing in it. */
    @Test
    public void nothingToShowIsInvalidContent() {
        // A null intent carries neither data nor extras.
        Preview preview = Screens.open(Preview.class, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.preview_invalidcontent), shadowOf(message).getMessage());
        // Pressing the positive button and idling the looper must finish the activity.
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }

    /** A path into the app's own data, as an intent with no action from another app gives it. */
    @Test
    public void aPathIntoTheAppsOwnDataIsInvalidContent() throws Exception {
        // The file really exists and has content, so the rejection rests on where it lies, not on
        // a missing file.
        File own = new File(app.getFilesDir(), "settings.txt");
        Files.write(own.toPath(), "settings".getBytes());
        Preview preview = Screens.open(Preview.class, new Intent().putExtra(Preview.LOCAL_FILE_PATH, own.getPath())).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preview.getString(R.string.preview_invalidcontent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
