/*
 * Shows a status-bar notification described by an Intent nested in the start intent's extras. Each
 * start replaces the wake lock with a fresh one, stops at once when background data is off, posts
 * the notification when the nested intent is present, then runs an empty AsyncTask whose
 * completion calls stopSelf; onDestroy releases the lock.
 */
package com.hp.eprint.ppl.client.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.util.Random;

public class NotificationService extends Service 
{
	private final String TAG = "com.hp.eprint.ppl.client.services.NotificationService";
	private PowerManager.WakeLock wakeLock;
	private Random rand = new Random();

	@Override
	public void onStart(final Intent intent, int startId) {
		handleIntent (intent);

		
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// Both start entry points, onStart and onStartCommand, run the same handleIntent.
		handleIntent (intent);
		return START_STICKY_COMPATIBILITY;
	}

	private void handleIntent(final Intent intent){
		// Only one wake lock is held at a time; it is released in onDestroy
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.hp.eprint.ppl.client.services.NotificationService");
		wakeLock.acquire();

		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// With background data disabled the service stops before any notification is shown.
		if (conManager.getBackgroundDataSetting () == false)
		{
			stopSelf();
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras != null){
			Intent newIntent = (Intent) extras.get("key_to_get_intent_from_extras");
			if (newIntent != null){
				triggerNotification(newIntent, getApplicationContext());
			}	
		}
		
		// doInBackground does nothing, so onPostExecute runs stopSelf on the main thread after
		// handleIntent has returned.
		new PollTask().execute();
	}
	
	private class PollTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			stopSelf();
		}
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		wakeLock.release();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// Notifications
	public void triggerNotification (Intent intent, Context context)
	{
		// Respect the user's setting to disable notifications
		if (!ApplicationData.getInstance().getApplicationSettings().getEnableNotifications())
			return;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Bundle b = intent.getExtras();
		if (b != null) {
			String tickerText = b.getString("key_TICKERTEXT");
			String contentTitle = b.getString("key_TITLE");
			String contentText = b.getString("key_TEXT");
			if (tickerText != null && contentTitle != null && contentText != null) {

				long when = System.currentTimeMillis(); // notification time
				// A unique action makes each intent distinct for PendingIntent matching, so a
				// request code of 0 with flags 0 does not reuse an earlier PendingIntent carrying
				// older extras.
				intent.setAction("notification" + System.currentTimeMillis());
				PendingIntent pendingnotificationIntent = PendingIntent.getActivity(this, 0, intent, 0);
				Notification.Builder builder = new Notification.Builder(getApplicationContext());
				builder.setAutoCancel(true);
				builder.setTicker(tickerText);
				builder.setContentTitle(contentTitle);
				builder.setContentText(contentText);
				builder.setSmallIcon(R.drawable.notification_icon);
				builder.setContentIntent(pendingnotificationIntent);
				builder.build();
				Notification notification = builder.getNotification();

				// Get random NotificationID to allow multiple Notifications
				int idNotification = rand.nextInt();
				// nextInt can be negative, so the sign is flipped to keep ids positive; random ids
				// let several notifications show at once.
				if (idNotification < 0)
					idNotification = - idNotification;

				// The job extra is null for NOTAUTH notifications, which carry no job id.
				Log.d(Constants.LOG_TAG,"NotificationService:: New idNotification:" + b.getString("job"));

				notificationManager.notify(idNotification, notification);
			}
			else
				Log.e(Constants.LOG_TAG,"NotificationService::triggerNotification - Missing notification message contents");
		}
		else
			Log.e(Constants.LOG_TAG,"NotificationService::triggerNotification - Missing extras on intent to create the Notification message.");
	}
}
