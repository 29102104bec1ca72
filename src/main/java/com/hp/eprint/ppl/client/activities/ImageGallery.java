package com.hp.eprint.ppl.client.activities;

import android.app.Activity;

/**
 * Pictures: the device's pictures to the preview (issue 8).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class ImageGallery extends Activity {
}
