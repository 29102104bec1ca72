package com.hp.eprint.ppl.client.data;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.settings.model.PrintOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The print options that GetPrintSettingsService broadcasts reach their directory (app-ui F.3). */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsReceivedTest {

    @Test
    public void broadcastPrintOptionsAreKeptWithTheirDirectory() throws InterruptedException {
        GoodApplicationData app = GoodApplicationData.getInstance();
        app.setApplicationSettings(app.createBaseAppSettings("1.0"));
        app.retrieveClasses();
        Directory directory = new Directory();
        directory.setId("7");
        app.getDirectoryList().add(directory);
        PrintOptions options = new PrintOptions();
        ReflectionHelpers.setField(options, "directory", "7");

        app.sendBroadcast(new Intent("com.hp.eprint.ppl.client.ACTION_PRINT_SETTINGS_RECEIVED")
                .putExtra(".KEY_PRINT_SETTINGS", options));
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(options, app.getDirectoryList().get("7").getPrintOptions());
        PrintServerSetup.awaitBackgroundWork();
    }
}
