package com.solmetro.gt.interdevice_icc;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Queues tasks on the thread behind a Messenger
 */
public class MessengerTaskSender
{
	private static final String logTag = MessengerTaskSender.class.getSimpleName();

	/**
	 * Queues the runnable to the thread of the messenger that it was created from 
	 * @param dispatcher - Messenger associated with the desired thread
	 * @param task - Runnable
	 */
	public static void sendTask(Messenger dispatcher, Runnable task)
	{
		// Message.obtain reuses a pooled Message, and obj carries the task.
		Message msg = Message.obtain();
	    msg.obj = task;
	    
	    try 
		{
	    	dispatcher.send(msg);
		}
		catch (RemoteException e) 
		{
			// On RemoteException the task is dropped after logging, and its listener is never
			// called.
			GTLog.logTagged(12, logTag, "queueTaskForExecution " + e.toString() + "\n");
		}
	}
}
