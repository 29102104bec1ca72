package com.hp.eprint.ppl.client.core.eventing;

/**
 * Class is an interface that can be implemented by the event issuer to encapsulate the object that will be passed to
 * event handlers along with the event.
 * 
 */
public interface IEventObject
{

	/**
	 * Gets the target.
	 * 
	 * @return the target
	 */
	public EventTarget getTarget();

	/**
	 * Sets the target.
	 * 
	 * @param target
	 *            the new target
	 */
	public void setTarget(EventTarget target);
}
