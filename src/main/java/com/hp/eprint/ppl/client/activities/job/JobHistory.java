/*
 * Lists every stored job, in reverse of Job's natural order, as describe's text. It redraws on
 * JobProcessorService's job broadcasts while in front, and shows the rating dialog on the rate-app
 * broadcast. A separate list of jobs is kept in the same order as the adapter's rows, so a tapped
 * row maps to its job and opens JobDetails with that job's id.
 */
package com.hp.eprint.ppl.client.activities.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hp.eprint.ppl.client.activities.ActivityBase;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.util.RateMessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My printouts: the user's jobs, newest first, each with its printer and state, kept up to date by
 * JobProcessorService's broadcasts; a job opens its details. A printout that is done brings the
 * request to rate the app.
 */
public class JobHistory extends ActivityBase {

    /**
     * Added to JobDetails' filter only here, so the rating dialog comes only while this screen is
     * in front.
     */
    private static final String RATE_APP = "com.hp.eprint.ppl.client.intent.action.RATE_APP";

    /**
     * Row i of mAdapter describes mJobs.get(i); refresh rebuilds both in one pass to keep that
     * true.
     */
    private final List<Job> mJobs = new ArrayList<Job>();
    private ArrayAdapter<String> mAdapter;

    private final BroadcastReceiver mJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every other action (the job broadcasts) redraws the list.
            if (intent.getAction().equals(RATE_APP)) {
                new RateMessageBuilder(JobHistory.this).show();
            } else {
                refresh();
            }
        }
    };

    public JobHistory() {
        super(R.layout.job_history, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.job_history_list);
        list.setAdapter(mAdapter);
        list.setEmptyView(findViewById(R.id.job_history_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id goes in the "job" extra that JobDetails reads back.
                startActivity(new Intent(getApplicationContext(), JobDetails.class).putExtra("job", mJobs.get(position).getId()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = JobDetails.jobFilter();
        filter.addAction(RATE_APP);
        registerReceiver(mJobReceiver, filter);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mJobReceiver);
    }

    private void refresh() {
        mJobs.clear();
        // Copying into this list means the sort below reorders only this screen's list, not the
        // stored one.
        mJobs.addAll(ApplicationData.getInstance().getJobList().getJobs());
        // This relies on Job being Comparable and reverses its natural order.
        Collections.sort(mJobs, Collections.reverseOrder());
        mAdapter.clear();
        for (Job job : mJobs) {
            mAdapter.add(JobDetails.describe(job));
        }
    }
}
