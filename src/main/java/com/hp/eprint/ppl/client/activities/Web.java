package com.hp.eprint.ppl.client.activities;

import android.app.Activity;

/**
 * Web: a web page to the preview (issue 8).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class Web extends Activity {
}
