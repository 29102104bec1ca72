package com.hp.eprint.ppl.client.activities.email;

import android.app.Activity;

/**
 * E-mail printing: account, inbox, message (issue 9).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class EmailDashboard extends Activity {
}
