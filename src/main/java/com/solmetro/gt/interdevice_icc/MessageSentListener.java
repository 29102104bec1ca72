package com.solmetro.gt.interdevice_icc;

import com.solmetro.gt.icc.IccMessageType;

/**
 * Interface used to callback when a request from an InterDeviceProtocol has been sent 
 */
public interface MessageSentListener
{
	/**
	 * Called once a message has been sent.
	 * @param type the type of message being sent
	 * @param returnCode the result code of the send
	 */
	void onMessageSent(IccMessageType type, int returnCode);
}
