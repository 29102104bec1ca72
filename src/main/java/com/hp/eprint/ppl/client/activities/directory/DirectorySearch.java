/*
 * Finds printers for one printable data context and submits a job to the chosen one. onCreate
 * resolves the context from the intent, closing at once if it is unknown, then starts a search
 * with no keywords. SearchTask queries every known directory on a worker thread and rebuilds
 * mServices and the adapter's names together, so list positions index mServices. A tap runs
 * PrintTask to create the job. On HTTP 201 the job is recorded and handed to JobProcessorService,
 * and the history replaces this screen; otherwise an error message is shown.
 */
package com.hp.eprint.ppl.client.activities.directory;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.eprint.ppl.client.activities.ActivityBase;
import com.hp.eprint.ppl.client.activities.job.JobHistory;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.directory.DirectorySearchEnvelope;
import com.hp.eprint.ppl.client.operations.directory.DirectorySearchOperation;
import com.hp.eprint.ppl.client.operations.job.JobCreationOperation;
import com.hp.eprint.ppl.client.operations.job.JobEnvelope;
import com.hp.eprint.ppl.client.services.JobProcessorService;
import com.hp.eprint.ppl.client.util.UserMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Printer search for the files of one print (extra ePrint_PrintableDataContextId): the printers
 * (services) of the user's directories, narrowed by the keywords typed. The printer picked gets a
 * new job, which JobProcessorService uploads and follows; the job history then shows it.
 */
public class DirectorySearch extends ActivityBase {

    /**
     * Resolved once from the intent id; every job created here prints this context.
     */
    private PrintableDataContext mPrintableDataContext;
    /**
     * Runs in step with the adapter: entry i is the service whose name is row i.
     */
    private final ArrayList<Service> mServices = new ArrayList<Service>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmpty;

    public DirectorySearch() {
        super(R.layout.directory_search, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrintableDataContext = ApplicationData.getInstance()
                .getPrintableDataContext(getIntent().getStringExtra("ePrint_PrintableDataContextId"));
        // A missing or unknown id ends the screen before any view is set up.
        if (mPrintableDataContext == null) {
            finish();
            return;
        }
        mEmpty = (TextView) findViewById(R.id.directory_search_empty);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.directory_search_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Depends on mServices and the adapter keeping the same order; for example,
                // position 2 is the third service found.
                new PrintTask().execute(mServices.get(position));
            }
        });
        ((TextView) findViewById(R.id.directory_search_keywords)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Input made only of whitespace trims to empty, which searches with no query.
                new SearchTask().execute(view.getText().toString().trim());
                return true;
            }
        });
        // The first search, with no keywords, lists everything the directories return.
        new SearchTask().execute("");
    }

    /** Searches each directory the user has; the PPL server's own when none is known yet. */
    private class SearchTask extends AsyncTask<String, Void, List<Service>> {
        @Override
        protected List<Service> doInBackground(String... keywords) {
            List<Directory> directories = new ArrayList<Directory>(ApplicationData.getInstance().getDirectoryList().getDirectories());
            // An empty directory list still gets exactly one search, run with a null directory.
            if (directories.isEmpty()) {
                directories.add(null);
            }
            List<Service> found = new ArrayList<Service>();
            for (Directory directory : directories) {
                DirectorySearchOperation search = new DirectorySearchOperation();
                search.setDirectory(directory);
                // Empty keywords are sent as a null query rather than an empty string.
                search.setSearchQuery(keywords[0].length() > 0 ? keywords[0] : null);
                OperationResult<DirectorySearchEnvelope> result = OperationProcessor.getInstance().process(search);
                // Any missing layer of the result skips that directory instead of failing the
                // whole search; services from all directories are joined in directory order.
                if (result != null && result.getEnvelope() != null && result.getEnvelope().getBody() != null
                        && result.getEnvelope().getBody().getServices() != null) {
                    found.addAll(result.getEnvelope().getBody().getServices());
                }
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<Service> found) {
            // Both lists are rebuilt from the same found list so that their positions match.
            mServices.clear();
            mServices.addAll(found);
            mAdapter.clear();
            for (Service service : found) {
                mAdapter.add(service.getName());
            }
            // The empty text is toggled by hand because the list has no empty view set.
            mEmpty.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Creates the job on the picked printer, as the system print plug-in does, and queues it. */
    private class PrintTask extends AsyncTask<Service, Void, OperationResult<JobEnvelope>> {
        @Override
        protected OperationResult<JobEnvelope> doInBackground(Service... service) {
            // Uses the service's own directory, so the job goes to the directory that listed the
            // printer.
            return OperationProcessor.getInstance().process(
                    new JobCreationOperation(service[0].getDirectory(), service[0], mPrintableDataContext));
        }

        @Override
        protected void onPostExecute(OperationResult<JobEnvelope> result) {
            // Four outcomes: a null result; a non-201 reply without a status header; a non-201
            // reply whose status message is shown; or 201, success.
            if (result == null) {
                new UserMessage(UserMessage.MessageCode.GENERIC_ERROR, DirectorySearch.this);
            } else if (result.getHttpCode() != 201 && (result.getEnvelope() == null
                    || result.getEnvelope().getHeader() == null
                    || result.getEnvelope().getHeader().getStatus() == null)) {
                new UserMessage(UserMessage.MessageCode.GENERIC_ERROR, DirectorySearch.this);
            } else if (result.getHttpCode() != 201) {
                new UserMessage(result.getEnvelope().getHeader().getStatus().getMessage(), DirectorySearch.this,
                        UserMessage.MessageCodePriorityLevel.ERROR);
            } else {
                // On 201 the first job of the body is taken. The job list learns of it first, then
                // the service is started and the job is added with the context whose files it
                // uploads.
                Job job = result.getEnvelope().getBody().getJobs().get(0);
                ApplicationData.getInstance().getJobList().update(job);
                startService(new Intent(getApplicationContext(), JobProcessorService.class));
                JobProcessorService.addJob(job, mPrintableDataContext);
                // The history opens and this screen finishes, so back does not return to the
                // search.
                startActivity(new Intent(getApplicationContext(), JobHistory.class));
                finish();
            }
        }
    }
}
