/*
 * Runs queued print jobs on one background worker thread. addJob puts a job and its content
 * context on a static queue under lockObject and wakes the worker, which onStart creates once. For
 * each job the worker uploads the content, sends a process request for the job the server returns,
 * and stores each server copy in the application job list. It then hands the job id to a separate
 * monitor thread that polls until the job reaches a final state. The static opUpload lets
 * cancelJob abort the upload in progress; any other cancel is sent to the server on a new thread,
 * and every outcome is reported through broadcasts and NotificationService.
 */
package com.hp.eprint.ppl.client.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.hp.eprint.ppl.client.activities.Dashboard;
import com.hp.eprint.ppl.client.activities.job.JobDetails;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.job.Job;
import com.hp.eprint.ppl.client.data.job.JobStatus;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.job.JobCancelOperation;
import com.hp.eprint.ppl.client.operations.job.JobContentUploadOperation;
import com.hp.eprint.ppl.client.operations.job.JobEnvelope;
import com.hp.eprint.ppl.client.operations.job.JobMonitorOperation;
import com.hp.eprint.ppl.client.operations.job.JobProcessRequestOperation;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * JobProcessorService processes the documents into jobs that are ready to be processed. 
 */
public class JobProcessorService extends Service implements Runnable {
	/**
	 * Guards jobQueue and is the monitor the worker waits on; addJob notifies on it after each
	 * offer.
	 */
	private static Object lockObject = new Object();

	/**
	 * FIFO queue shared by addJob callers and the worker, read and written only inside
	 * synchronized blocks on lockObject.
	 */
	private static Queue<JobContainer> jobQueue = new LinkedList<JobContainer>();
	/**
	 * Set by the worker while an upload runs and reset to null in its finally block; cancelJob
	 * reads it without the lock, copying it to a local first so the test and the abort use the
	 * same object.
	 */
	private static JobContentUploadOperation opUpload = null;

	private Thread thread;
	/**
	 * Created in onStart and shared by the worker and monitor threads; each guards acquire and
	 * release with isHeld.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Chooses the target screen and texts in createJobNotification: OK and ERROR open job details
	 * for an id, NOTAUTH opens the dashboard.
	 */
	private static enum JobNotificationType {
		OK, ERROR, NOTAUTH
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	/**
	 * Stores the context of the current Activity to be queued for processing.  
	 * @param job print job
	 * @param context of the intent for the printing selection made by the user. 
	 */
	public static void addJob(Job job, PrintableDataContext context) {
		Log.d(Constants.LOG_TAG, "JobProcessorService::addJob - Adding jog into JobProcessor queue. JOB ID = " + job.getId());

		synchronized (lockObject) {
			// The offer happens before notifyAll inside the same lock, so a woken worker always
			// finds the queue non-empty.
			jobQueue.offer(new JobContainer(job, context));
			lockObject.notifyAll();
		}
	}

	/**
	 * With an upload running, aborts it when job is null or carries the upload's id; the worker
	 * then sees isAborted and sends the server cancel itself. Otherwise, for a non-null job, the
	 * server cancel runs on a new thread so the caller is not held up by the network call. A null
	 * job with no upload does nothing.
	 */
	public static void cancelJob(final Job job) {
		
		Log.d(Constants.LOG_TAG, "JobProcessorService::cancelJob");

		JobContentUploadOperation upload = opUpload;
		if (upload != null && (job == null || job.getId().equals(upload.getJob().getId())))
			upload.abort();
		else if (job != null) {
			final String jobId = job.getId();
			Thread ui = new Thread(new Runnable() {
				public void run() {
					cancelJob(jobId);
				}
			});
			ui.start();
		}
	}

	@Override
	public void run() {
		Job opNewJob = null;
		Job newJob;
		PrintableDataContext pendingContext;
		OperationResult opUploadResult = null;
		OperationResult opProcessResult = null;

		try {

			// The loop ends only when an exception reaches one of the outer catch blocks.
			while (true) {
				synchronized (lockObject) {
					// Re-checking size in a loop covers spurious wakeups; each pass takes exactly
					// one job.
					while (jobQueue.size() == 0)
						lockObject.wait(); // woken by #addJob
					JobContainer jobContainer = (JobContainer) jobQueue.poll();
					newJob = jobContainer.job;
					pendingContext = jobContainer.context;

					Log.d(Constants.LOG_TAG, "JobProcessorService::run - Processing jog. JOB ID = " + newJob.getId());
				}

				// Held for the whole job; on success it stays held for the monitor thread, which
				// releases it when done.
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				try {
					opUpload = new JobContentUploadOperation(newJob, pendingContext);				
					opUploadResult = (OperationResult) OperationProcessor.getInstance().process(opUpload);

					Log.d(Constants.LOG_TAG, "JobProcessorService::run" + " getting opUploadResult ");
					// An aborted upload skips every result check; continue still runs the finally
					// block, clearing the context and opUpload.
					if (opUpload.isAborted()) {
						Log.d(Constants.LOG_TAG, "JobProcessorService::run cancelling");
						cancelJob(newJob.getId());
						continue;
					}
					// Check process result
					boolean notAuthorized = false;
					boolean opUploadedSuccess = false;
					opProcessResult = null;
					if (opUploadResult != null) {
						// notAuthorized takes the value of isAuthorized(); the steps below go on
						// only while it is true.
						notAuthorized = opUploadResult.isAuthorized();
						if (notAuthorized) {
							//Process printing job
							if (opUploadResult.getEnvelope() != null &&
									((JobEnvelope)opUploadResult.getEnvelope()).getBody() != null &&
											((JobEnvelope)opUploadResult.getEnvelope()).getBody().getJobs() != null&&
													((JobEnvelope)opUploadResult.getEnvelope()).getBody().getJobs().get(0) != null) {
								// Only the first job in the envelope is used as the server copy of
								// the local job.
								opNewJob = ((JobEnvelope)opUploadResult.getEnvelope()).getBody().getJobs().get(0);
								if(opNewJob != null) {
									// Keep the service reference of the local job
									if(opNewJob.getServices() != null && newJob.getService() != null)
										opNewJob.getServices().setService(newJob.getService());
									ApplicationData.getInstance().getJobList().update(opNewJob);
									opUploadedSuccess = true;
									Log.d(Constants.LOG_TAG, "JobProcessorService::run - Job content uploaded. JOB ID = " + opNewJob.getId());

								}
							}
						}
					}

					// The process request is sent only after an authorized result whose envelope
					// held a job.
					if (notAuthorized && opUploadedSuccess && opNewJob != null) {
						JobProcessRequestOperation opProcess = new JobProcessRequestOperation(opNewJob);
						opProcessResult = OperationProcessor.getInstance().process(opProcess);
						if (opProcessResult != null) {
							notAuthorized = opProcessResult.isAuthorized();
							if (notAuthorized) {
								opNewJob = ((JobEnvelope)opProcessResult.getEnvelope()).getBody().getJobs().get(0);
								if(opNewJob != null) {
									// Keep the service reference of the local job
									if(opNewJob.getServices() != null && newJob.getService() != null)
										opNewJob.getServices().setService(newJob.getService());

									ApplicationData.getInstance().getJobList().update(opNewJob);

									// Progress counters come from the local job before the
									// broadcast tells listeners progress changed.
									opNewJob.setTotalSize(newJob.getTotalSize());
									opNewJob.setTotalSent(newJob.getTotalSent());
									Intent intent = new Intent();
									intent.setAction("com.hp.eprint.ppl.client.intent.action.JOB_PROGRESS_CHANGED");
									ApplicationData.getInstance().getApplicationContext().sendBroadcast(intent);

									Log.d(Constants.LOG_TAG, "JobProcessorService::run - Job processed. JOB ID = " + opNewJob.getId());
								}
								else
									opUploadedSuccess = false;
							}
						}
					}
					// Finish if anything didn't go well: failure in upload, processing or authentication
					if (opUploadResult == null || opProcessResult == null || !opUploadedSuccess) {
						if (wakeLock.isHeld()) 
							wakeLock.release();
						throw new Exception("Unexpected response from the server");
					}
					
					// Reached when the process request returned a result that was not authorized.
					if (!notAuthorized) {
						if (wakeLock.isHeld()) 
							wakeLock.release();
						throw new Exception("Authorization error.");
					}

					// On success the monitor thread takes over and the worker returns to the queue
					// without waiting for it.
					monitorJob(newJob.getId());

				} catch (Exception ex) {
					// Every failure above ends here: the job is marked CANCELLED, an ERROR
					// notification is posted and the wake lock is released.
					Log.e(Constants.LOG_TAG, "JobProcessorService::run - Could not process the job. ", ex);

					// The local job and the copy stored in the job list are both marked
					// cancelled.
					newJob.getStatus().setJobStatus(JobStatus.CANCELLED);
					ApplicationData.getInstance().getJobList().updateStatus(newJob);
					JobProcessorService.createJobNotification(JobNotificationType.ERROR,newJob.getId());
					if(wakeLock.isHeld()) 
						wakeLock.release();
				} finally {
					// Release the pending content and the upload operation when done processing
					pendingContext.clear();
					// With opUpload null, a later cancelJob call goes to the server cancel path
					// instead of aborting a finished upload.
					opUpload = null;
				}
			} // while
		} catch (InterruptedException ie) {
			// The interrupt sent by onDestroy wakes the worker from wait, ending the thread here.
			Log.e(Constants.LOG_TAG, "JobProcessorService::run - Finalizing JobProcessorService background thread. (InterruptedException)", ie);
		} catch (Exception ex) {
			Log.e(Constants.LOG_TAG, "JobProcessorService::run - Error on JobProcessorService background thread. (Exception)", ex);
		}
	}

	/**
	 * Polls the server for one job id until the job is READY, CANCELLED, DENIED or ABORTED, or
	 * until a null, unauthorized or failing poll breaks the loop; the finally block then stores
	 * the last known job, persists the job list and posts the matching notifications.
	 */
	private class JobMonitorThread implements Runnable {
		private final String jobId;
		private Job job = null;
		private JobMonitorOperation op = null;

		JobMonitorThread(String jobId) {
			this.jobId = jobId;
		}

		public void run() {
			
			if (!wakeLock.isHeld())
				wakeLock.acquire();
			// The job is read from the job list by id, where the worker has just stored the
			// processed copy.
			job = ApplicationData.getInstance().getJobList().get(jobId);
			int escalator = 0;
			boolean notAuthorized = false;
			boolean finished = false;
			try {
				do {
					try {
						// Poll the server every tenth pass, otherwise wait 500 ms
						if (escalator % 100 == 0) {
							op = new JobMonitorOperation(job);
							OperationResult opUploadResult;
							opUploadResult = (OperationResult) OperationProcessor.getInstance().process(op);
							if (opUploadResult != null) {
								notAuthorized = opUploadResult.isAuthorized();
								if (notAuthorized)
									job = ((JobEnvelope)opUploadResult.getEnvelope()).getBody().getJobs().get(0);
								else
									break;
							}
							else
								break; 
						}
						else 
							Thread.sleep(500);
						// Worked sequence: escalator 0 polls and becomes 10; 10 through 90 each
						// sleep 500 ms, nine sleeps or about 4.5 s; 90 becomes 100, which polls
						// again and resets to 10.
						escalator = (escalator % 100) + 10;

						// Repeat until operation completes or for an unexpected problem (null result or authorization failure) 
						finished = job.getStatus().getJobStatus().equals(JobStatus.READY) ||
								job.getStatus().getJobStatus().equals(JobStatus.CANCELLED) || 
								job.getStatus().getJobStatus().equals(JobStatus.DENIED) ||
								job.getStatus().getJobStatus().equals(JobStatus.ABORTED);
					} catch (Exception ex) {
						Log.e(Constants.LOG_TAG, "JobProcessorService::monitorJob::run - Error retrieving job information." + ex.getMessage());
						break;
					}
				} while (!finished);
		
			} finally {
				// notAuthorized stays false when no poll returned an authorized result, including
				// a null first result or an exception before it, so those cases also post NOTAUTH.
				if (!notAuthorized)
					JobProcessorService.createJobNotification(JobNotificationType.NOTAUTH,null);

				// job is null only when the list lookup or a poll envelope gave no job.
				if (job != null) {
					ApplicationData.getInstance().getJobList().updateStatus(job);
					// Persisting after updateStatus keeps the stored job list in step with the
					// final status.
					ApplicationData.getInstance().persist(ApplicationData.PersistenceType.JOBS);
					if (job.getStatus().getJobStatus().equals(JobStatus.READY)) {
						JobProcessorService.createJobNotification(JobNotificationType.OK,job.getId());
						JobProcessorService.createRateNotification(job.getId()); 
					}
					else
						JobProcessorService.createJobNotification(JobNotificationType.ERROR,job.getId());
				} else {
					ApplicationData.getInstance().getJobList().get(jobId).getStatus().setJobStatus(JobStatus.CONNECTION_ERROR);
					Intent intent = new Intent();
					intent.setAction("com.hp.eprint.ppl.client.intent.action.JOB_MONITOR_CONNECTION_ERROR");
					getApplicationContext().sendBroadcast(intent);
				}
				if(wakeLock.isHeld())
					wakeLock.release();
			}	
		}

	}

	/**
	 * Begins a thread to monitor a job during processing. Polls job status from the HP ePrint Server to retrieve its status.
	 * @param jobId the local identifier for the Job 
	 */
	private void monitorJob(final String jobId) {
		// A new thread is started for each processed job, so several jobs can be monitored at
		// once.
		Thread job = new Thread(new JobMonitorThread(jobId), "Monitor Thread");
		job.start();
	}

	/**
	 * Sends a server cancel for a job already in the job list and keeps the local service
	 * reference on the returned copy. Both a null result and a completed cancel end in an ERROR
	 * notification, using the returned id when there is one.
	 */
	private static void cancelJob(String jobId) {

		OperationResult opCancelResult = null;
		Job newJob = ApplicationData.getInstance().getJobList().get(jobId);
		JobCancelOperation opCancel = new JobCancelOperation(newJob);
		opCancelResult = (OperationResult) OperationProcessor.getInstance().process(opCancel);
		if (opCancelResult == null) {
			JobProcessorService.createJobNotification(JobNotificationType.ERROR,jobId);
			return;
		}

		Job cancelledJob = ((JobEnvelope)(opCancelResult.getEnvelope())).getBody().getJobs().get(0);
		if(cancelledJob != null) {
			// Keep the service reference of the local job
			if(cancelledJob.getServices() != null && newJob.getService() != null)
				cancelledJob.getServices().setService(newJob.getService());

			ApplicationData.getInstance().getJobList().update(cancelledJob);
		}

		JobProcessorService.createJobNotification(JobNotificationType.ERROR,cancelledJob != null ? cancelledJob.getId() : jobId);
	}

	/**
	 * Launches a notification service to display a users notification.
	 * @param notificationType Determines the job printing status (OK, notAuthorized, Error) 
	 * @param idJob The local identifier of the Job related to the notification  
	 */
	private static void createJobNotification(JobNotificationType notificationType, String idJob) {
		// JOB_COMPLETED is broadcast for every notification type before the notification service
		// is started.
		Intent intent = new Intent();
		intent.setAction("com.hp.eprint.ppl.client.intent.action.JOB_COMPLETED");
		Context applicationContext = ApplicationData.getInstance().getApplicationContext();
		applicationContext.sendBroadcast(intent);

		Intent serviceIntent = new Intent(applicationContext, NotificationService.class);
		Intent notificationIntent = null;

		switch (notificationType) {
		case OK:
			notificationIntent = new Intent(applicationContext, JobDetails.class);
			notificationIntent.putExtra("job", idJob);
			notificationIntent.putExtra("key_TEXT",applicationContext.getString(R.string.job_successfully_sent));
			notificationIntent.putExtra("key_TICKERTEXT",applicationContext.getString(R.string.job_sent));
			notificationIntent.putExtra("key_TITLE",applicationContext.getString(R.string.app_name_notification));
			notificationIntent.putExtra("key_to_get_intent_from_extras", true);
			notificationIntent.putExtra("ePrint_DetailsFromId", Constants.DetailsFrom.NOTIFICATION);
			break;
		case ERROR:
			notificationIntent = new Intent(applicationContext, JobDetails.class);
			notificationIntent.putExtra("job", idJob);
			notificationIntent.putExtra("key_TEXT",applicationContext.getString(R.string.job_not_successfully_sent));
			notificationIntent.putExtra("key_TICKERTEXT",applicationContext.getString(R.string.job_error));
			notificationIntent.putExtra("key_TITLE",applicationContext.getString(R.string.app_name_notification));
			notificationIntent.putExtra("key_to_get_intent_from_extras", true);
			notificationIntent.putExtra("ePrint_DetailsFromId", Constants.DetailsFrom.NOTIFICATION);
			break;
		case NOTAUTH:
			notificationIntent = new Intent(applicationContext, Dashboard.class);
			notificationIntent.putExtra("key_TEXT",applicationContext.getString(R.string.job_denied_problems));
			notificationIntent.putExtra("key_TICKERTEXT",applicationContext.getString(R.string.job_denied));
			notificationIntent.putExtra("key_TITLE",applicationContext.getString(R.string.app_name_notification));
			notificationIntent.putExtra("key_to_get_intent_from_extras", true);
			notificationIntent.putExtra("not_authorized", true);
			break;
		}

		// NotificationService reads the nested intent under this key and builds the notification
		// from its extras.
		serviceIntent.putExtra("key_to_get_intent_from_extras", notificationIntent);
		applicationContext.startService(serviceIntent);
	}
	
    /**
     * Broadcasts the intent action that asks for an app rating prompt for the given job.
     */
	private static void createRateNotification(String jobId) {
		Intent intent = new Intent("com.hp.eprint.ppl.client.intent.action.RATE_APP"); // NO I18N
		intent.putExtra("job", jobId);
		ApplicationData.getInstance().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// One worker and one wake lock per service, however often it is started
		if (thread != null)
			return;
		// The wake lock is created once, alongside the single worker thread, because of the early
		// return above.
		PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.hp.eprint.ppl.client.services.JobProcessorService");
		// Create and start the background thread that processes the queue
		thread = new Thread(this, "JobProcessor Thread");
		thread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting our thread will prevent it from waiting on the lock or staying active indefinitely
		if (thread != null)
			thread.interrupt();
		// Only a held lock is released, since either thread may already have released it.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	/**
	 * Pairs a queued job with the content context it uploads; the worker clears the context after
	 * processing.
	 */
	static class JobContainer {
		public Job job;
		public PrintableDataContext context;
		
		public JobContainer(Job newJob, PrintableDataContext context) {
			job = newJob;
			this.context = context;
		}
	}
}
