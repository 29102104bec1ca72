package com.solmetro.gt.interdevice_icc;

import android.os.Bundle;
import android.util.Base64;

import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.ndkproxy.util.GTLog;

/**
 * Runnable that sends a control or policy bundle through the side channel
 * and reports the result to the listener. */
public final class ControlMessageTask implements Runnable
{
	private static final String logTag = ControlMessageTask.class.getSimpleName(); 
	private String destinationAddr;
	private IccMessageType command;
	private Bundle params;
	private SideChannelSender mtdSession;
	private InterDeviceConnection connection;
	private MessageSentListener listener;

	/**
	 * Constructor
	 * @param destinationAddr address of the remote peer
	 * @param command type of message to send
	 * @param params bundle to send
	 * @param mtdSession the MTD side channel session
	 * @param connection connection used to sign or encrypt, may be null
	 * @param listener receives the send result
	 */
	public ControlMessageTask(String destinationAddr, 
            	              IccMessageType command,
            	              Bundle params,
            	              SideChannelSender mtdSession,
            	              InterDeviceConnection connection,
            	              MessageSentListener listener)
	{	
		GTLog.logTagged(16, logTag, "InterDeviceSendControlTask() \n");
		this.destinationAddr = destinationAddr;
		this.command = command;
		this.params = params;
		this.mtdSession = mtdSession;
		this.connection = connection;
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		// params is changed in place, so the caller's Bundle afterwards holds the signature or the
		// encoded ciphertext. With a null connection it is sent unchanged.
		GTLog.logTagged(16, logTag, "InterDeviceSendControlTask run () command = " + this.command + "\n");
		
		// Attach the container signature to INTER_DEVICE_CONTROL messages of type 401
		if(this.command == IccMessageType.INTER_DEVICE_CONTROL && this.connection != null)
		{
			// getInt returns 0 when the key is missing, so such a bundle is never signed.
			int msgType = params.getInt("interd_Control_Message_Type");
			
			if(msgType == 401) 
			{
				String signature = this.connection.getContainerSignature();
				params.putString("interd_Control_Message_Payload", signature);
			}
		}
		
		// Encrypt the policy Bundle message
		if(command == IccMessageType.INTER_DEVICE_POLICY && this.connection != null)
		{			
			String policy = params.getString("interd_policy_body");
			
			// Encrypt the outgoing request
			byte[] encryptedBuffer = this.connection.encryptDataToSend2(policy.getBytes());
			
			// On failure the listener is told with a result other than 1, so a sender waiting on
			// onMessageSent gets a result.
			if(encryptedBuffer == null)
			{
				// encryption failed, nothing is sent
				this.listener.onMessageSent(this.command, -1);
				return;
			}
			
			// encode the bytes into a String
			String dataSend = Base64.encodeToString(encryptedBuffer, Base64.DEFAULT);
			
			// Base64.DEFAULT wraps at 76 characters and ends with a newline. For example, 100
			// bytes give 136 characters, sent as lines of 76 and 60. The destination address is
			// added unencrypted afterwards.
			this.params.putString("interd_policy_body", dataSend);	// replace the entry with the encrypted form
			
			// put the destination Addr so it can be checked by the receiver before decryption
			this.params.putString("interd_destination_addr", this.destinationAddr);
		}
		
		int result = SideChannelSender.sendBundle(this.destinationAddr, this.command, this.params);
		
		GTLog.logTagged(16, ControlMessageTask.logTag, "InterDeviceSendControlTask run () result = " + result + "\n");
		
		// The raw send result is passed on, and InterDeviceActivation treats only 1 as sent.
		this.listener.onMessageSent(this.command, result);
	}
}
