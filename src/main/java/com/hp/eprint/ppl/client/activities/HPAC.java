package com.hp.eprint.ppl.client.activities;

import android.app.Activity;

/**
 * HPAC: enable HP Access Control (issue 10).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class HPAC extends Activity {
}
