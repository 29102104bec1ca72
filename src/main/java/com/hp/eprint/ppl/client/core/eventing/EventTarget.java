/*
 * These values route events between issuers and handlers, and the manager compares the handler's
 * target with the event object's target.
 */
package com.hp.eprint.ppl.client.core.eventing;

/**
 * EventHandler's should know what to handle.
 * 
 * Event Originators should know who to fire it to.
 * 
 * @see "EventManager"
 */
public enum EventTarget
{
	/** No target is specified, send it anywhere. */
	NO_TARGET, 
	/** always process everything. regardless of target. */
	OVERRIDE_TARGET, 
	SYNC
}
