package com.hp.eprint.ppl.client.activities;

import android.app.Activity;

/**
 * The certificate trust prompt (issue 6).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class SSLPrompt extends Activity {
}
