/*
 * Checks that the three content sources, the media-store picture gallery, the file browser and the
 * web page saver, hand their content to the preview. Each test opens a screen through Screens,
 * acts on its views, then takes the next started activity from the application's shadow. That
 * shadow is a queue which getNextStartedActivity empties one intent at a time, so the checks must
 * take the intents in the order they were started. setUp gives the shared application singleton
 * fresh base settings with the terms accepted and stores them before any screen opens. tearDown
 * waits for background work so one test's threads cannot run into the next test.
 */
package com.hp.eprint.ppl.client.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** A7: Pictures, Files and Web lead to the preview. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

    /**
     * The application singleton that setUp resets; its shadow records every activity that the
     * screens start.
     */
    private GoodApplicationData app;

    /** The device's media store with one picture, id 7. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by the picture test before the provider is registered; query reads it, so it must
         * not be null when the gallery queries.
         */
        static File picture;

        /**
         * Answers every query with a single row whose one value is 7 when the first requested
         * column is _ID and the file's path otherwise, so a gallery that asks for ids and then
         * paths sees the same single picture.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row holds exactly one value, so the projection must name exactly one column;
            // MatrixCursor rejects a row of any other length.
            cursor.addRow(new Object[] {MediaStore.Images.Media._ID.equals(projection[0]) ? 7 : picture.getPath()});
            return cursor;
        }

        /**
         * The provider is read-only: creation succeeds and every write is ignored, returning null
         * or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = GoodApplicationData.getInstance();
        // Fresh base settings replace whatever an earlier test left on the singleton.
        app.setApplicationSettings(app.createBaseAppSettings("1.0"));
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        // Stored after the terms flag is set, so the stored copy carries it.
        Screens.storeSettings(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets the app's background threads finish before the next test resets the singleton.
        PrintServerSetup.awaitBackgroundWork();
    }

    private static void click(AdapterView<?> view, int position) {
        // An item click with no view, passing the adapter's id for that position, the same id a
        // real tap would report.
        view.performItemClick(null, position, view.getAdapter().getItemId(position));
    }

    /** Clicks the file of that name in the file browser's list. */
    private static void click(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // The items are File objects, so this helper works only on the file browser's list;
            // the first name that matches wins.
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                click(list, i);
                return;
            }
        }
        // Fails the test when no item has that name, instead of silently clicking nothing.
        throw new AssertionError(name + " not listed");
    }

    private Intent nextPreview() {
        // Takes the intent off the queue; if nothing was started, the null fails on getComponent
        // below.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Preview.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void aPictureOnTheDeviceOpensInThePreviewAndPrints() throws Exception {
        // A real 40 by 30 PNG in a temporary directory, so the preview can decode it and the print
        // step can point at its path.
        Pictures.picture = new File(Files.createTempDirectory("DCIM").toFile(), "beach.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", Pictures.picture);
        // Registered under the authority media, the one MediaStore content URIs use, so the
        // gallery's queries reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        ImageGallery gallery = Screens.open(ImageGallery.class, null).get();
        click((AdapterView<?>) gallery.findViewById(R.id.image_gallery_grid), 0);
        Intent view = nextPreview();
        // The preview receives a content URI built from the id 7 that the provider returned, not
        // the file path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", view.getDataString());

        Preview preview = Screens.open(Preview.class, view).get();
        // Waits until the bottom bar is shown and a dialog has appeared and closed again; clicking
        // earlier would act before the preview is ready.
        PrintServerSetup.until(() -> preview.findViewById(R.id.preview_bottombar).isShown()
                && ShadowAlertDialog.getLatestDialog() != null && !ShadowAlertDialog.getLatestDialog().isShowing());
        preview.findViewById(R.id.preview_bottombar).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        // The context named by the extra holds the picture's file path, so the content URI was
        // resolved back to the file.
        assertEquals(Pictures.picture.getPath(), app.getPrintableDataContext(search.getStringExtra("ePrint_PrintableDataContextId"))
                .getPrintableDataList().get(0).getPath());
    }

    @Test
    public void filesAreBrowsedAndAPrintableOneOpensInThePreview() throws Exception {
        File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
        documents.mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Empty").mkdirs();
        // The PDF holds only the %PDF-1.4 header, and tool.bin holds a single byte.
        Files.write(new File(documents, "report.pdf").toPath(), "%PDF-1.4".getBytes());
        Files.write(new File(documents, "tool.bin").toPath(), new byte[] {1});
        FileBrowser browser = Screens.open(FileBrowser.class, null).get();
        AdapterView<?> list = browser.findViewById(R.id.file_browser_list);
        click(list, "Empty");
        // Opening an empty folder shows the empty view.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.file_browser_empty).getVisibility());
        // Back returns the list to the parent folder, where Documents can be clicked next.
        browser.onBackPressed();
        click(list, "Documents");
        // Both files are listed, the unprintable one included.
        assertEquals(2, list.getCount());

        click(list, "tool.bin");
        // The unprintable file raises the invalid content alert and starts no screen.
        assertEquals(browser.getString(R.string.preview_invalidcontent), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        click(list, "report.pdf");
        // The PDF opens the preview with a file URI to that same file.
        assertEquals(Uri.fromFile(new File(documents, "report.pdf")), nextPreview().getData());
    }

    @Test
    public void aWebPageIsSavedAndOpensInThePreview() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", exchange -> {
            byte[] page = "<html><body>News</body></html>".getBytes();
            // The length header matches the body, so the client reads the whole page.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            Web web = Screens.open(Web.class, null).get();
            ((EditText) web.findViewById(R.id.web_address)).setText("127.0.0.1:" + server.getAddress().getPort() + "/news");
            web.findViewById(R.id.web_go).performClick();
            // A positive measured height shows the web view was laid out after Go.
            assertTrue(web.findViewById(R.id.web_webview).getMeasuredHeight() > 0);
            web.findViewById(R.id.web_print).performClick();
            // peek leaves the intent in the queue, so nextPreview can still take and check it.
            PrintServerSetup.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            // The preview's data is a saved file holding exactly the bytes the server sent.
            assertEquals("<html><body>News</body></html>", new String(Files.readAllBytes(new File(nextPreview().getData().getPath()).toPath())));
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
