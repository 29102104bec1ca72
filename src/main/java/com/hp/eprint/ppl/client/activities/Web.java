/*
 * Wraps a WebView with an address bar. go normalizes the typed address and loads it, and the
 * client copies each starting page's URL back into the field, so redirects and link taps update
 * the bar. Print passes the current URL to PageTask, which downloads it through the network
 * manager on a worker thread. The page is written to the temp dir and opened in Preview, or a
 * generic error is shown.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.eprint.ppl.client.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Web: the user opens a web page by its address and browses; print saves the page in the temp
 * folder and opens it in the preview, from which it prints.
 */
public class Web extends ActivityBase {

    private EditText mAddress;
    private WebView mWebView;

    public Web() {
        super(R.layout.web, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddress = (EditText) findViewById(R.id.web_address);
        mWebView = (WebView) findViewById(R.id.web_webview);
        // Setting a client makes the WebView load followed links itself instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mAddress.setText(url);
            }
        });
        mAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                go();
                return true;
            }
        });
        findViewById(R.id.web_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });
        findViewById(R.id.web_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any page has loaded getUrl is null, and print does nothing.
                if (mWebView.getUrl() != null) {
                    new PageTask().execute(mWebView.getUrl());
                }
            }
        });
    }

    private void go() {
        String url = mAddress.getText().toString().trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // An invalid address shows URL_INVALID and leaves the current page loaded.
        if (Util.isValidURL(url)) {
            mWebView.loadUrl(url);
        } else {
            new UserMessage(UserMessage.MessageCode.URL_INVALID, this);
        }
    }

    /** Fetches the page into the temp folder, then opens it in the preview. */
    private class PageTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... url) {
            byte[] page = ApplicationData.getInstance().getNetworkManager().fetchImages(url[0]);
            // A null download is treated as failure, and onPostExecute shows the generic error for
            // it.
            if (page == null) {
                return null;
            }
            // The file name is fixed, so each print overwrites the previously saved page.
            File file = new File(ApplicationData.getInstance().getTempDir(), "web_page.html");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // The inner finally closes the stream even when write throws; the outer catch then
                // logs the failure and returns null.
                try {
                    out.write(page);
                } finally {
                    out.close();
                }
                return file;
            } catch (IOException e) {
                Log.e(Constants.LOG_TAG, "Web::PageTask " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the UI thread; download and write failures both arrive here as null.
            if (file == null) {
                new UserMessage(UserMessage.MessageCode.GENERIC_ERROR, Web.this);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            intent.setClass(Web.this, Preview.class);
            startActivity(intent);
        }
    }
}
