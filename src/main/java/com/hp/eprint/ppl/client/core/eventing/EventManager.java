/*
 * A process-wide dispatcher keeps a list of handlers and delivers each published event in order of
 * registration. A handler receives an event only if the type flags overlap and, where targets
 * apply, the targets agree. Registration and publishing lock the manager itself, while dispatch
 * and clearing also lock a separate object so the list is not cleared mid-dispatch. Handler
 * failures are logged and never reach the publisher.
 */
package com.hp.eprint.ppl.client.core.eventing;

import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.util.Vector;

public class EventManager
{

	/** The instance. */
	private static EventManager instance;

	/** The listeners. */
	private Vector<IEventHandler> listeners = new Vector<IEventHandler>();

	/** The sync obj. */
	private Object syncObj = new Object();

	/**
	 * Returns an instance of this class. If called for the first time, a new instance is created and returned. We make
	 * this EventManager a singleton.
	 * 
	 * @return the Eventing instance.
	 */
	public static EventManager getInstance()
	{

		if (instance == null)
		{
			instance = new EventManager();
		}
		return instance;
	}

	/**
	 * Register event listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public synchronized void registerEventListener(IEventHandler listener)
	{
		// Registering the same handler twice keeps a single entry, so it is never called twice for
		// one event.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	/**
	 * Remove listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public synchronized void removeListener(IEventHandler listener)
	{
		if (listeners != null)
		{
			try
			{
				if (listeners.contains(listener))
				{
					// remove only when found.
					listeners.removeElement(listener);
				}
			}
			catch (Exception ex)
			{
				Log.d(Constants.LOG_TAG, "exception while removing a listener:" + ex.getMessage());
			}
		}
	}

	/**
	 * Publish event.
	 * 
	 * @param evt
	 *            the evt
	 */
	public synchronized void publishEvent(Event evt)
	{
		try
		{
			// Any exception escaping dispatch is logged here, so publishing never throws to the
			// caller.
			publish(evt);
		}
		catch (Exception e)
		{
			Log.d(Constants.LOG_TAG, "exception when publishing an event" + e.getMessage());
		}

	}

	/**
	 * Do the notification.
	 * 
	 * @param evt
	 *            the evt
	 */
	private void publish(Event evt)
	{
		// This lock is shared with RemoveAll, which takes only this lock and not the manager's
		// own.
		synchronized (syncObj)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				try
				{
					// TODO make sure there is no in infinite loop where one
					// broadcast receiver issues an event broadcast and the other
					// one does the same.

					IEventHandler er = listeners.elementAt(i);

					// Flags are ANDed. For example, an event of type 4 reaches a handler wanting
					// -1 (4 & -1 = 4), but not one wanting 1 (4 & 1 = 0).
					if ((evt.getType() & er.getEventDesiredType()) != 0)
					{
						// Target checks apply only when the event has an object and the handler
						// names a target. Otherwise the handler gets every event whose type
						// matches.
						if (evt.getEventObject() != null && er.getTarget() != EventTarget.NO_TARGET)
						{
							// the contract is that a receiver can not process
							// events if it's target does not match issuer
							// target, except if it is set to be called
							// regardless.
							if (er.getTarget() == evt.getEventObject().getTarget()
									|| er.getTarget() == EventTarget.OVERRIDE_TARGET)
							{
								er.handleEvent(evt);
							}
						}
						else
						{
							er.handleEvent(evt);
						}
					}
				}
				catch (Exception ex)
				{
					// A failing handler is logged and skipped, and the remaining handlers still
					// receive the event.
					Log.d(Constants.LOG_TAG, "Exception when dispatching events:" + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Removes all event Handlers.
	 */
	public void RemoveAll()
	{
		if (listeners != null)
		{
			synchronized (syncObj)
			{
				listeners.removeAllElements();
			}
		}
	}
}
