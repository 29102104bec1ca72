/*
 * Event types are bit flags (network started is 1, network done is 4, all is -1 with every bit
 * set), and each event carries an optional payload object that holds the routing target. The
 * manager matches these flags and targets against its registered handlers.
 */
package com.hp.eprint.ppl.client.core.eventing;

/**
 * A null event object is allowed; such an event reaches every handler whose desired type overlaps
 * its type, whatever that handler's target.
 */
public class Event
{
	/** The Constant TYPE_All. */
	public static final int TYPE_All = -1;

	/**
	 * Network operations have started.
	 */
	public static final int TYPE_NETWORK_STARTED = 2 >> 1;

	/**
	 * Network operations are done.
	 */
	public static final int TYPE_NETWORK_DONE = 4;

	/** the event type that will be passed to the eventhandlers. */
	private int type;

	/** the eventObject that will be passed to the event handlers. */
	private IEventObject eventObject;

	/**
	 * Instantiates a new event.
	 * 
	 * @param type
	 *            the type
	 * @param result
	 *            the event object
	 */
	public Event(int type, IEventObject result)
	{
		this.type = type;
		this.eventObject = result;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Sets the target of that event.
	 * 
	 * @param target
	 *            the new target
	 */
	public void setTarget(EventTarget target)
	{
		// With no event object there is nowhere to store a target, so the call does nothing.
		if (eventObject != null)
			eventObject.setTarget(target);
	}

	/**
	 * Gets the event object.
	 * 
	 * @return the event object
	 */
	public IEventObject getEventObject()
	{
		return eventObject;
	}

}
