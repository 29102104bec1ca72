package com.solmetro.gt.interdevice_icc;

import android.os.Messenger;

import com.garrobex.security.mtd.gms.InterdResponse;
import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.IccIntentInfo;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.ndkproxy.icc.InterDeviceSSPProtocol;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the activation of a remote GD device for inter-device communications.
 */
public final class InterDeviceActivation implements MessageSentListener
{
	/**
	 * Log lines from this class are tagged with ValidationCallback's simple name.
	 */
	private static final String logTag = ValidationCallback.class.getSimpleName();

	private Messenger messenger;							// Messenger used to queue the send tasks
	private String destinationAddress;					// Address to send messages
	private SideChannelSender mtdSession;					// MTD side channel session
	private InterDeviceManager activationCallback;
	private InterDeviceSSPProtocol protocol;
	private IccIntentInfo activationData;
	/**
	 * Only one step of history is kept; the RECEIVED_REMOTE_DHCOMMITMENT case depends on it being
	 * the state just before that one.
	 */
	private ActivationState previousState;
	private ActivationState currentState;
	/**
	 * Set only when the RECEIVED_USER_VALIDATION state is processed, and cleared by reset.
	 */
	private boolean userValidated;
	private boolean initiator;
	
	/**
	 * Constructor
	 * @param messenger messenger used to queue the send tasks
	 * @param session the MTD side channel session
	 * @param activationCallback receives the activation result and the validation prompt
	 * @param initiator true if this side starts the activation
	 */
	InterDeviceActivation(Messenger messenger, SideChannelSender session,  InterDeviceManager activationCallback, boolean initiator) 
	{
		// reset nulls protocol and activationData, so it has to run before they are created below.
		// On a new object protocol is still null, so clearValues is skipped.
		this.reset();
		this.initiator = initiator;
		this.messenger = messenger;
		this.mtdSession = session;
		this.activationCallback = activationCallback;
		
		this.protocol = new InterDeviceSSPProtocol();
		this.activationData = new IccIntentInfo(); 
	}
	
	/**
	 * Reset all instance variables
	 */
	public final void reset()
	{
		// currentState, previousState and initiator are left unchanged. Afterwards protocol and
		// activationData are null, and only the constructor assigns them again, so no further step
		// can run on this instance.
		this.destinationAddress = null;
		this.userValidated = false;
		
		// Protocol values are cleared before the reference is dropped. The null check covers the
		// call from the constructor.
		if(this.protocol != null)
			this.protocol.clearValues();
		
		this.protocol = null;
		this.activationData = null;
	}
	
	/**
	 * States of the activation state machine
	 */
	enum ActivationState 
	{
		/**
		 * No shown path sets IDLE. currentState is null until the first setActivationState.
		 */
		GDWEAR_ACTIVATE_STATE_IDLE,
		GDWEAR_ACTIVATE_STATE_INITIATE,
		GDWEAR_ACTIVATE_STATE_SENDING_DH_PUBLIC_KEY,
		GDWEAR_ACTIVATE_STATE_SENT_DH_PUBLIC_KEY,
		GDWEAR_ACTIVATE_RECEIVED_REMOTE_DH_PUBLIC_KEY,
		GDWEAR_ACTIVATE_STATE_SENDING_COMMITMENT,
		GDWEAR_ACTIVATE_STATE_SENT_COMMITMENT,
		GDWEAR_ACTIVATE_STATE_RECEIVED_COMMITMENT,
		GDWEAR_ACTIVATE_STATE_SENDING_LOCAL_NONCE,
		GDWEAR_ACTIVATE_STATE_SENT_LOCAL_NONCE,
		GDWEAR_ACTIVATE_STATE_RECEIVED_NONCE,
		GDWEAR_ACTIVATE_STATE_VALIDATION_VALUE_CALCULATED,
		GDWEAR_ACTIVATE_STATE_RECEIVED_USER_VALIDATION,
		GDWEAR_ACTIVATE_STATE_SENDING_DHCOMMITMENT,
		GDWEAR_ACTIVATE_STATE_SENT_DHCOMMITMENT,
		GDWEAR_ACTIVATE_STATE_RECEIVED_REMOTE_DHCOMMITMENT,
		GDWEAR_ACTIVATE_COMPLETE,
		GDWEAR_ACTIVATE_ERROR
	}

	/**
	 * Set the current activation state
	 * @param state The NEW state to move into
	 */
	private synchronized void setActivationState(ActivationState state)
	{
		// Holds the same lock as processState, so a transition and the step that reads it are not
		// interleaved by another synchronized caller.
		GTLog.logTagged(16, logTag, "setActivationState current State = " +  currentState + " new State = " + state + " current previous State = " + previousState + "\n");
		
		// The current state is PUSHED into the previous state
		previousState = currentState;		
		
		// Move to the new state
		currentState = state;
	}
	
	/**
	 * Process the current state, moving to the next state as required
	 */
	private synchronized void processState()
	{
		// Every call follows a setActivationState. States with no case here are waiting for a send
		// result or a remote message.
		GTLog.logTagged(16, logTag, "processState current State = " + currentState + "\n");
			
		switch(currentState)
		{
			// Reached only through startActivation. The key send is queued first, then the local
			// nonce is generated.
			case GDWEAR_ACTIVATE_STATE_INITIATE:
				//send initiator public key (and no commitment)
				sendDHPublicKey();
				protocol.generateLocalNonce();
				break;
	
			// The receiver commits only after its own key has gone out, and before it sees the
			// initiator's nonce.
			case GDWEAR_ACTIVATE_STATE_SENT_DH_PUBLIC_KEY:
				// receiver send commitment,
				if(!initiator)
					sendCommitment();
			break;
	
			// Only the receiver answers here. The initiator has already sent its key.
			case GDWEAR_ACTIVATE_RECEIVED_REMOTE_DH_PUBLIC_KEY:
				// send response receiver public key [and no commitment]
				if(!initiator)
				{
					sendDHPublicKey();
					protocol.generateLocalNonce();
				}
				break;
			
			// The initiator reveals its nonce only once the receiver's commitment is stored.
			case GDWEAR_ACTIVATE_STATE_RECEIVED_COMMITMENT:
				// send local Random#nonce, only if we have received the remote commitment
				if(initiator)
					sendLocalRandomNonce();
				break;
			
			case GDWEAR_ACTIVATE_STATE_RECEIVED_NONCE:
			
				// receiver sends its random nonce; initiator checks the remote commitment
				if(!initiator)
					sendLocalRandomNonce();
				else
				{
					// The commitment can only be checked after the remote nonce arrives. A
					// mismatch ends the activation with 106.
					if(!protocol.confirmCommitment())
					{
						// remote commitment has failed
						GTLog.logTagged(12, logTag, "Commitment not confirmed\n");
						onActivationError2(106);
					}
					else
						calculateValidation();
				}
				break;
			
			case GDWEAR_ACTIVATE_STATE_SENT_LOCAL_NONCE:
				// The receiver computes the code after its own nonce is sent, so both sides hold
				// both nonces by then.
				if(!initiator)
					calculateValidation();
				break;
			
			case GDWEAR_ACTIVATE_STATE_RECEIVED_USER_VALIDATION:
				// Set before the send, so a remote DH commitment arriving during or after it can
				// be confirmed.
				userValidated = true;
				sendDHCommitment();
				break;
			
			// The remote DH commitment can arrive before validation, while the local one is
			// sending, or after it was sent. Only the last case confirms here. The first is
			// finished by SENT_DHCOMMITMENT and the second by onMessageSent.
			case GDWEAR_ACTIVATE_STATE_RECEIVED_REMOTE_DHCOMMITMENT:
				// Confirm the remote DH commitment only once the user has validated
				// and the local DH commitment is not currently being sent
				if(userValidated && previousState != ActivationState.GDWEAR_ACTIVATE_STATE_SENDING_DHCOMMITMENT)
					confirmRemoteDHCommitment();
				else if(previousState != ActivationState.GDWEAR_ACTIVATE_STATE_SENDING_DHCOMMITMENT)
				{
					if(previousState == ActivationState.GDWEAR_ACTIVATE_ERROR)
					{
						// nothing further after an error
					}
				}
				
				// otherwise we'll wait for the next step (completion) to be called from the onMessageSentResult
				// on the local device sending state
				break;
			
			// Covers a remote DH commitment that arrived before the user validated.
			case GDWEAR_ACTIVATE_STATE_SENT_DHCOMMITMENT:
				
				// Remote device might have already sent the commitment
				if(this.protocol.hasRemoteDHCommitment())
					confirmRemoteDHCommitment();
			break;
		}
		
	}	

	/**
	 * Callback when a message has been send to the remote device
	 * @param type The type of message sent
	 * @param result The result of the message sending
	 */
	@Override
	public final void onMessageSent(IccMessageType type, int result)
	{
		// A completion that finds a state other than those listed below, because a received
		// message already moved the state on, is ignored.
		GTLog.logTagged(16, logTag, "onMessageSentResult result = " + result + "\n");
		
		// only process the correct type of messages
		if(type != IccMessageType.INTER_DEVICE_ACT)
		{
			GTLog.logTagged(12, logTag, "onMessageSentResult Error, incorrect Type = " + type + "\n");
			return;
		}
		// The message was not sent, so we will call the error handler
		else if(result != 1)
		{
			onActivationError2(result);
			return;
		}
			
		switch(currentState)
		{	
		case GDWEAR_ACTIVATE_STATE_SENDING_COMMITMENT:
			setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENT_COMMITMENT);
			processState();
			break;
			
		case GDWEAR_ACTIVATE_STATE_SENDING_DH_PUBLIC_KEY:
			setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENT_DH_PUBLIC_KEY);
			processState();
			break;
			
		case GDWEAR_ACTIVATE_STATE_SENDING_LOCAL_NONCE:
			setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENT_LOCAL_NONCE);
			processState();
			break;

		// A remote DH commitment received during the local send replaces SENDING_DHCOMMITMENT. Its
		// completion is still treated as the local commitment sent.
		case GDWEAR_ACTIVATE_STATE_RECEIVED_REMOTE_DHCOMMITMENT:
		case GDWEAR_ACTIVATE_STATE_SENDING_DHCOMMITMENT:
			setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENT_DHCOMMITMENT);
			processState();
			break;
			
		default:
			break;
		}
	}

	
	/********************************************************************************************
	 * 
	 * Messages sent to remote device
	 * 
	 ********************************************************************************************/
	 
	/**
	 * Send the local DH public key to the remote device
	 */
	private void sendDHPublicKey()
	{
		GTLog.logTagged(16, logTag, "activateDHSendPublicKey application = " + this.destinationAddress + "\n");
	
		// The state is set before the task is queued, so its completion finds the matching SENDING
		// state.
		setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENDING_DH_PUBLIC_KEY);
		
		Map<String,Object> payload = new HashMap<String,Object>(1);
		// Ids 0 to 4 match the cases in processSubContainerActivation2: key, commitment, nonce, DH
		// commitment, error. Only the id goes in this map, and the task is also given protocol.
		payload.put("interd_activation_messID", 0);
		
		// Prepare the message to send to the remote device
		InterDeviceRequestTask task = new InterDeviceRequestTask(
				this.destinationAddress, 	// Destination address
				IccMessageType.INTER_DEVICE_ACT, 	// IccMessageType
				false,
				false,
				payload, 					// Map Request
				this.mtdSession, 			// The MTD Session
				null, 						// connection
				this,
				this.protocol, 
				null);
	
		// Send task
		MessengerTaskSender.sendTask(this.messenger, task);
	}
	
	/**
	 * Send the local commitment to the remote device
	 */
	private void sendCommitment()
	{
		GTLog.logTagged(16, InterDeviceActivation.logTag, "sendCommitment\n");
		setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENDING_COMMITMENT);

		Map<String,Object> payload = new HashMap<String,Object>(1);
		// Id 1 is stored as the remote commitment on the other side.
		payload.put("interd_activation_messID", 1);
		
		// Prepare the message to send to the remote device
		InterDeviceRequestTask task = new InterDeviceRequestTask(
				this.destinationAddress, 	// Destination address
				IccMessageType.INTER_DEVICE_ACT, 	// IccMessageType
				false,
				false,
				payload, 					// Map Request
				this.mtdSession, 			// The MTD Session
				null, 						// connection
				this, 
				this.protocol,
				null);

		// Send task
		MessengerTaskSender.sendTask(this.messenger, task);
	}

	/**
	 * Send the Local Random Nonce to the remote device
	 */
	private void sendLocalRandomNonce()
	{
		GTLog.logTagged(16, logTag, "sendLocalRandomNonce\n");
		setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENDING_LOCAL_NONCE);
		
		Map<String,Object> payload = new HashMap<String,Object>(1);
		// Id 2 is stored as the remote nonce on the other side.
		payload.put("interd_activation_messID", 2);
		
		// Prepare the message to send to the remote device
		InterDeviceRequestTask task = new InterDeviceRequestTask(
				this.destinationAddress, 	// Destination address
				IccMessageType.INTER_DEVICE_ACT, 	// IccMessageType
				false,
				false,
				payload, 					// Map Request
				this.mtdSession, 			// The MTD Session
				null, 						// connection
				this, 
				this.protocol,
				null);

		// Send task
		MessengerTaskSender.sendTask(this.messenger, task);
	}


	/**
	 * Send the Local DH Commitment to the remote device
	 */
	private void sendDHCommitment()
	{
		GTLog.logTagged(16, logTag, "sendDHCommitment\n");
		setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_SENDING_DHCOMMITMENT);
		
		Map<String,Object> payload = new HashMap<String,Object>(1);
		// Id 3 is stored as the remote DH commitment on the other side.
		payload.put("interd_activation_messID", 3);
		
		// Prepare the message to send to the remote device
		InterDeviceRequestTask task = new InterDeviceRequestTask(
				this.destinationAddress, 	// Destination address
				IccMessageType.INTER_DEVICE_ACT, 	// IccMessageType
				false,
				false,
				payload, 					// Map Request
				this.mtdSession, 			// The MTD Session
				null, 						// connection
				this, 
				this.protocol,
				null);

		// Send task
		MessengerTaskSender.sendTask(this.messenger, task);
	}

	/**
	 * Finally confirm the remote DHCommitment value
	 */
	private void confirmRemoteDHCommitment()
	{
		GTLog.logTagged(16, logTag, "confirmRemoteDHCommitment\n");
		
		// The link key is derived only after the DH commitment matches.
		if(this.protocol.confirmDHCommitment())
		{
			// complete
			this.protocol.calculateLinkKey(this.initiator);
			
			// set link key
			String linkKey = this.protocol.getLinkKey();
			
			// COMPLETE is set before the callback. activationData is filled only from an incoming
			// message 0, so the initiator passes it as constructed.
			setActivationState(ActivationState.GDWEAR_ACTIVATE_COMPLETE);
			
			// callback to the host with the link key
			this.activationCallback.onActivationResult(true, linkKey, 0, this.activationData);
		}
		else
		{
			// commitment does not match
			GTLog.logTagged(12, logTag, "confirmRemoteDHCommitment - Remote commitment failed\n");
			onActivationError2(106);
		}
		
	}

	/**
	 * Start activation with a remote host
	 * @param deviceId the remote device id
	 */
	public final void startActivation(String deviceId)
	{
		// For deviceId "abc" this gives "!!GDWEAR!!abc", and a null id gives "!!GDWEAR!!null". It
		// must be set before the state change because sendDHPublicKey reads it.
		this.destinationAddress = "!!GDWEAR!!" + deviceId;
		setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_INITIATE);
		processState();
	}
	

	/********************************************************************************************
	 * 
	 * 	User validation
	 * 
	 ********************************************************************************************/

	/**
	 * Confirm the user validation and start to send the DHCommitment
	 */
	public final void confirmUserValidation(String clientValidationCode, ValidationCallback.ValidationResult result)
	{
		// Both a Success result and an exact match with the local code are needed. With Success
		// the code must be non-null, while any other result skips the comparison.
		if(result != ValidationCallback.ValidationResult.Success || !clientValidationCode.equals(this.protocol.getValidationCode()))
		{
			// validation error from the host client.
			GTLog.logTagged(12, logTag, "confirmRemoteDHCommitment - user validation code failed\n");
			onActivationError2(107);
		}
		else
		{
			setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_RECEIVED_USER_VALIDATION);
			processState();
		}
	}
	
	/**
	 * Calculate the user validation, and put to callback to the client API to confirm the user presses 'ok'
	 */
	private void calculateValidation()
	{
		GTLog.logTagged(16, InterDeviceActivation.logTag, "calculateValidation\n");
		// The activation pauses here until confirmUserValidation is called with the user's answer.
		setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_VALIDATION_VALUE_CALCULATED);
		this.protocol.calculateValidationCode(this.initiator);
		this.activationCallback.promptUserToAcceptValidationCode(this.protocol.getValidationCode());
	}
	
	
	/********************************************************************************************
	 * 
	 * 	Message received from remote device
	 * 
	 ********************************************************************************************/
	
	/**
	 * Process a subContainer Activation message sent from Sidechannel.
	 * @param remoteNodeName The remote node's name
	 * @param senderNode the sending node, stored in the activation data
	 * @param request the payload data sent from the remote device
	 * @return always true
	 */
	public final boolean processSubContainerActivation2(String remoteNodeName, String senderNode, Map<String, Object> request)
	{
		// Always returns true. Ids outside 0 to 4 are ignored and leave the state unchanged.
		GTLog.logTagged(16, logTag, "processSubContainerActivation(" + remoteNodeName + ")\n");
		
		// get the payload from the request Map
		InterdResponse payload = InterdResponse.parse(request);

		GTLog.logTagged(16, logTag, "processSubContainerActivation messageID = " + payload.activationMessageId + "\n");
		
		// generates the remote device address
		String remoteDeviceAddress = InterDeviceUtils.createSpecificNodeGDWearAddress(remoteNodeName, payload.interdSendingNode);

		switch(payload.activationMessageId)
		{
			// The address is stored before the policy check, so error 109 is sent back to this
			// sender.
			case 0:
				
				// Save the remote client name
				this.destinationAddress = remoteDeviceAddress;
					
				if(!activationCallback.isSubContainerAllowed())
				{	
					// return Activation failed policy does not allow subcontainer communication
					GTLog.logTagged(16, logTag, "processSubContainerActivation() subContainers Not Allowed by Policy\n");
					onActivationError2(109);
				}
				else
				{	
					// store the remote DH public key and the device ids
					this.protocol.setRemoteDHPublicKey(payload.serverPublic);
					this.protocol.setRemoteDeviceId(payload.interdSendingNode);
					this.protocol.setLocalDeviceId(SideChannelSender.getLocalAddress());
					
					GTLog.logTagged(16, logTag, "processSubContainerActivation NodeName = " + payload.sendingNodeName + "\n");
					
					// These fields are filled only here and handed to the caller on success.
					this.activationData.scheme = payload.interdSendingNode;
					this.activationData.version = payload.sendingNodeName;

					this.activationData.targetAppId = payload.gdAppId;
					this.activationData.senderPackage = payload.gdAppVersion;
					this.activationData.senderNode = senderNode;
					
					setActivationState(ActivationState.GDWEAR_ACTIVATE_RECEIVED_REMOTE_DH_PUBLIC_KEY);
					processState();
				}
			break;
				
			case 1:
				// Stored before the state change so processState can use it.
				this.protocol.setRemoteCommitment(payload.commitment);
				
				setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_RECEIVED_COMMITMENT);
				processState();
				break;
				
			case 2:
				this.protocol.setRemoteActivationRandomNonce(payload.nonce);
				
				setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_RECEIVED_NONCE);
				processState();
				break;
			// ERROR is set first, so onActivationError2 does not send an error back. The caller
			// still gets the remote code.
			case 4:
				// Stop the protocol, with the remote error included in the payload
				setActivationState(ActivationState.GDWEAR_ACTIVATE_ERROR);
				onActivationError2(payload.error);
				break;
			
			// Stored before the state change, so hasRemoteDHCommitment in SENT_DHCOMMITMENT sees
			// it.
			case 3:
				// save remote DH commitment
				this.protocol.setRemoteDHCommitment(payload.dhCommitment);
				
				setActivationState(ActivationState.GDWEAR_ACTIVATE_STATE_RECEIVED_REMOTE_DHCOMMITMENT);
				processState();
				break;
		}
		return true;
	}
	
	/**
	 * Report an activation error to the remote device and to the caller
	 * @param error the error code
	 */
	private void onActivationError2(int error)
	{
		// error 103 is not sent to the remote device, nor is any error once in the error state
		if(this.currentState != ActivationState.GDWEAR_ACTIVATE_ERROR && error != 103)
		{
			// The code may be 106, 107 or 109, a remote code, or a failed send result. A
			// successful completion of this message arrives in ERROR and is ignored.
			GTLog.logTagged(16, logTag, "onActivationError() - Sending remote Error\n");
			
			Map<String,Object> payload = new HashMap<String,Object>(1);
			payload.put("interd_activation_messID", 4);
			payload.put("interd_error", error);
			
			// Send an error to the remote device with a sender task
			InterDeviceRequestTask task = new InterDeviceRequestTask(
			        this.destinationAddress, // Destination address
					IccMessageType.INTER_DEVICE_ACT, 	// IccMessageType
					false,
					false,
					payload, 					// Map Request
					this.mtdSession, 			// The MTD Session
					null, 						// connection
					this,
					this.protocol,
					null);

			// Send task
			MessengerTaskSender.sendTask(this.messenger, task);
		}
		
		// Move to the error state
		setActivationState(ActivationState.GDWEAR_ACTIVATE_ERROR);

		// Report the failure to the caller
		this.activationCallback.onActivationResult(false, null, error, null);
	}
}
