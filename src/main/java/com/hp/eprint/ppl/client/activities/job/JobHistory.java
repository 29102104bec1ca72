package com.hp.eprint.ppl.client.activities.job;

import android.app.Activity;

/**
 * My printouts: the job list (issue 7).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class JobHistory extends Activity {
}
