/*
 * Finds which scheme a server supports by running an HTTP probe and an HTTPS probe in parallel,
 * then hands the chosen SslType to the activity. onPreExecute shows the progress dialog,
 * doInBackground polls the two futures, and onPostExecute delivers the result and dismisses the
 * dialog. The activity is held weakly, so one that has been collected gets no callback.
 */
package com.hp.epe.security.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The bound needs an Activity that is also an SslConsultant, so one reference serves both the
 * finishing checks and the callback.
 */
public class VerifySslTypeAsyncTask<SslConsultantActivity extends Activity & SslConsultant> extends AsyncTask<String, Void, SslType> {

    /**
     * Weak, so the running task does not keep a closed activity alive.
     */
    private WeakReference<SslConsultantActivity> mActivity;
    private ProgressDialog mProgressDialog;
    URL mServerUrl;

    public VerifySslTypeAsyncTask(SslConsultantActivity activity, ProgressDialog progressDialog) {

        mActivity = new WeakReference<SslConsultantActivity>(activity);
        mProgressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {

        Log.d(Constants.LOG_TAG, "VerifySslTypeAsyncTask:onPreExecute ");

        final SslConsultantActivity activity = mActivity.get();
        if (activity != null) {
            // Shows the dialog only if the activity still exists, is not finishing and the dialog
            // is not already up.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                if (!activity.isFinishing())
                    mProgressDialog.show();
            }
        }
    }


    @Override
    protected SslType doInBackground(String... serverNameParam) {
        SslType result = SslType.could_not_connect;
        try {
            // Only the first parameter is used, and its host, port and file feed both probes.
            mServerUrl = new URL(serverNameParam[0]);

            int port = mServerUrl.getPort();
            URL urlTypeHttp = new URL("http", mServerUrl.getHost(), port == - 1 ? 80 : port, mServerUrl.getFile());
            URL urlTypeHttps = new URL("https", mServerUrl.getHost(), port == - 1 ? 443 : port, mServerUrl.getFile());

            /** List of callables **/
            List<VerifySslCallable> taskList = new ArrayList<VerifySslCallable>(2);
            taskList.add(new VerifySslCallable(urlTypeHttp));
            taskList.add(new VerifySslCallable(urlTypeHttps));

            /** Create the executor **/
            ExecutorService pool = Executors.newCachedThreadPool(createCustomThreadFactory());

            /** Submit all tasks **/
            List<Future<SslType>> futureList = new ArrayList<Future<SslType>>(2);
            for (Callable<SslType> task : taskList) {
                futureList.add(pool.submit(task));
            }

            List<Future<SslType>> finished = new ArrayList<Future<SslType>>(2);

            // Poll until a https result arrives; plain http is kept only as a fallback
            while (!futureList.isEmpty()) {
                // Busy-polls without sleeping until an HTTPS outcome arrives or both futures are
                // removed.
                for (Future<SslType> future : futureList) {
                    if (future.isDone() && !future.isCancelled()) {
                        SslType type = future.get();
                        Log.d(Constants.LOG_TAG, "Task returned with result: " + type);
                        // Failures are dropped. An http result is stored in result but polling
                        // continues, since any HTTPS outcome wins at once: http first and then
                        // https_trusted returns https_trusted.
                        if (type == SslType.could_not_connect || type == SslType.unknown) {
                            finished.add(future);
                            continue;
                        }
                        if (type == SslType.http) {
                            finished.add(future);
                            result = type;
                            continue;
                        }
                        // shutdown stops new submissions but lets the other probe run on in the
                        // background.
                        pool.shutdown();
                        return type;
                    }
                }
                // Removal waits until after the pass so the list is not changed while being
                // iterated.
                futureList.removeAll(finished);
                finished.clear();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Reached when neither probe gave an HTTPS outcome: http if the http probe succeeded, else
        // could_not_connect.
        return result;
    }



    @Override
    protected void onPostExecute(SslType result) {

        Log.d(Constants.LOG_TAG, "VerifySslTypeAsyncTask:onPostExecute ssltype=" + result);

        // Runs on the UI thread, and both the callback and the dismissal are skipped if the
        // activity is gone.
        final SslConsultant consultant = mActivity.get();
        if (consultant != null) {
            consultant.onPostSslVerification(result);
        }

        if (mActivity.get() != null) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }


    private ThreadFactory createCustomThreadFactory() {
        return new ThreadFactory () {
            @Override
            public Thread newThread(Runnable runnable) {
                // Every thread gets its own new group and the same name, so threads are told apart
                // only by identity.
                ThreadGroup group = new ThreadGroup("SslVerifierGroup");
                return new Thread(group, runnable, "SslVerifierThread");
            }
        };
    }
}
