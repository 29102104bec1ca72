/*
 * Keeps the print options carried by a broadcast with the current enterprise directory and writes
 * the directory data to storage so they outlast the process.
 */
package com.hp.eprint.ppl.client.activities.directory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.settings.model.PrintOptions;

/**
 * Takes the print options that GetPrintSettingsService fetched for an enterprise directory and
 * keeps them with that directory.
 */
public class PrintSettingsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PrintOptions printOptions = (PrintOptions) intent.getSerializableExtra(".KEY_PRINT_SETTINGS");
        // A broadcast without the extra stores and persists nothing.
        if (printOptions != null) {
            ApplicationData.getInstance().setPrintOptionsForDirectory(printOptions);
            ApplicationData.getInstance().persist(ApplicationData.PersistenceType.DIRECTORIES);
        }
    }
}
