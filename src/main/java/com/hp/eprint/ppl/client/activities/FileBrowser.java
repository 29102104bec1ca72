package com.hp.eprint.ppl.client.activities;

import android.app.Activity;

/**
 * Files: browse the files, open a printable one in the preview (issue 8).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class FileBrowser extends Activity {
}
