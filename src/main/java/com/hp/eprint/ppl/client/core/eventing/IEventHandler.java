package com.hp.eprint.ppl.client.core.eventing;

/**
 * Description of IEventHandler.
 */
public interface IEventHandler
{
	/**
	 * Handle event method will be called by the EventManger once an Event is issued.
	 * 
	 * @param evt the evt
	 */
	public void handleEvent(Event evt);

	/**
	 * Gets the target that this handler can accept.
	 * 
	 * @return the target
	 */
	public EventTarget getTarget();

	/**
	 * Gets the desired event where this event handler requests to register.
	 * 
	 * @return the event desired
	 */
	public int getEventDesiredType();
}
