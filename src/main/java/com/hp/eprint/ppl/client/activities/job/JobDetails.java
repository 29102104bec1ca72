/*
 * Shows one job, looked up by the id in the "job" extra, and redraws it whenever
 * JobProcessorService broadcasts job progress, completion or a monitoring error while the screen
 * is in front. Each redraw reads the job anew from the stored job list. It closes the screen when
 * the job is gone, and hides cancel once the job's state is final. describe and jobFilter are
 * shared with JobHistory.
 */
package com.hp.eprint.ppl.client.activities.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hp.eprint.ppl.client.activities.ActivityBase;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.job.JobStatus;
import com.hp.eprint.ppl.client.services.JobProcessorService;

/**
 * One job (extra "job": its id): its printer and state, kept up to date by JobProcessorService's
 * broadcasts. A job that has not reached a final state can be cancelled.
 */
public class JobDetails extends ActivityBase {

    /**
     * Replaced on every refresh, so cancel always acts on the latest stored copy.
     */
    private Job mJob;
    private TextView mText;
    private View mCancel;

    private final BroadcastReceiver mJobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three job broadcasts just redraws; the intent's content is not read.
            refresh();
        }
    };

    public JobDetails() {
        super(R.layout.job_details, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText = (TextView) findViewById(R.id.job_details_text);
        mCancel = findViewById(R.id.job_details_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JobProcessorService.cancelJob(mJob);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver only lives between resume and pause. The refresh on resume catches changes
        // broadcast while the screen was hidden.
        registerReceiver(mJobReceiver, jobFilter());
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mJobReceiver);
    }

    private void refresh() {
        // A job no longer in the list closes the screen instead of showing stale data.
        mJob = ApplicationData.getInstance().getJobList().get(getIntent().getStringExtra("job"));
        if (mJob == null) {
            finish();
            return;
        }
        mText.setText(describe(mJob));
        JobStatus status = mJob.getStatus().getJobStatus();
        // READY, CANCELLED, DENIED and ABORTED count as final; any other state keeps cancel
        // visible.
        boolean done = status == JobStatus.READY || status == JobStatus.CANCELLED || status == JobStatus.DENIED
                || status == JobStatus.ABORTED;
        mCancel.setVisibility(done ? View.GONE : View.VISIBLE);
    }

    /** The job's printer (or directory, for a job without one) and state. */
    static String describe(Job job) {
        // For example, a job on a service named "Lobby" gives "Lobby: " followed by its status. A
        // job with no service must have a directory here.
        return (job.getService() != null ? job.getService().getName() : job.getDirectory().getName()) + ": "
                + job.getStatus().getJobStatus();
    }

    /** The job broadcasts of JobProcessorService. */
    static IntentFilter jobFilter() {
        IntentFilter filter = new IntentFilter();
        // For example, this adds "com.hp.eprint.ppl.client.intent.action.JOB_COMPLETED".
        for (String action : new String[] {"JOB_PROGRESS_CHANGED", "JOB_COMPLETED", "JOB_MONITOR_CONNECTION_ERROR"}) {
            filter.addAction("com.hp.eprint.ppl.client.intent.action." + action);
        }
        return filter;
    }
}
