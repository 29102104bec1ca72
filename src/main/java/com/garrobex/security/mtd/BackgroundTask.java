package com.garrobex.security.mtd;

import android.os.AsyncTask;

/**
 * Work of the agent and of the data collection that runs off the main thread.
 */
public abstract class BackgroundTask<P, Q, R> extends AsyncTask<P, Q, R> {
}
