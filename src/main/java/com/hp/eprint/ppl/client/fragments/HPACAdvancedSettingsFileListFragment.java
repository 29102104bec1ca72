/*
 * Shows the files waiting on the HPAC server as a list. onCreateView returns a ListView at once,
 * with a non-selectable header that reads loading. A background thread then fetches the server's
 * file list over HTTP, parses it with HPACParser through SAX and formats one row per file. It
 * posts back to the UI thread, which swaps the header text for a status and sets the adapter. The
 * server URL is read on the UI thread before the thread starts.
 */
package com.hp.eprint.ppl.client.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hp.epe.security.network.ServerType;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.hpac.HPACFile;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.HPACParser;
import com.hp.eprint.ppl.client.util.Log;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpGet;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The files waiting on the HPAC server of the settings, as HPACParser reads the server's list.
 */
public class HPACAdvancedSettingsFileListFragment extends Fragment {

    private static final String FILES_PATH = "/AD-Authenticator/HPMobile.svc/files";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView list = new ListView(getActivity());
        final TextView empty = new TextView(getActivity());
        empty.setText(R.string.loading);
        empty.setPadding(24, 24, 24, 24);
        // The header is added here, before setAdapter is called later; false keeps it from being
        // selected.
        list.addHeaderView(empty, null, false);
        // Captured on the UI thread and reused by the worker to format strings and to post back.
        final Activity activity = getActivity();
        final String server = ApplicationData.getInstance().getApplicationSettings().getServer(ServerType.hpac).getUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> rows = new ArrayList<String>();
                // Stays hpac on success. Any exception, from the URL, the request or the parser,
                // switches it to hpac_cant_connect.
                int status = R.string.hpac;
                try {
                    HttpClient client = ApplicationData.getInstance().getNetworkManager().getDefaultHttpClient();
                    InputStream in = client.execute(new HttpGet(new URL(new URL(server), FILES_PATH).toURI()))
                            .getEntity().getContent();
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();
                    HPACParser handler = new HPACParser();
                    parser.parse(in, handler);
                    for (HPACFile file : handler.getJobList()) {
                        // Each row fills the hpac_file format with job name, application name,
                        // page count, size and submission date, in that order.
                        rows.add(activity.getString(R.string.hpac_file, file.getJobName(), file.getApplicationName(),
                                file.getTotalPages(), file.getSize(), file.getSubmittedDate()));
                    }
                } catch (Exception e) {
                    Log.e(Constants.LOG_TAG, "HPACAdvancedSettingsFileListFragment: " + e.getMessage());
                    // Rows added before the failure are kept and are still shown under the error
                    // text.
                    status = R.string.hpac_cant_connect;
                }
                // Copied into a final local because the inner Runnable can only capture final
                // values.
                final int statusText = status;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The views are changed only here, on the UI thread; the worker thread
                        // never touches them.
                        empty.setText(statusText);
                        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
                    }
                });
            }
        }, "HPACFileList").start();
        return list;
    }
}
