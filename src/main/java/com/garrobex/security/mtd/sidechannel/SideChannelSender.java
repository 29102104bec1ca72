/*
 * Sends side-channel messages either to another app on the same device or to a node on an
 * inter-device link, choosing the route by whether the target address is an inter-device address.
 * For a local app, the message is encoded as a URI on a command intent, and the ICC version
 * decides whether that intent goes to the target's service or to its activity. For an inter-device
 * target, the adaptor is connected, the message is built with the local node and container
 * details, sent, and the adaptor is then disconnected. getSideChannelTarget supplies the install
 * status that local sends need. Every send returns an int status, and 1 means the message was
 * sent.
 */
package com.garrobex.security.mtd.sidechannel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.garrobex.security.mtd.gms.IccPackageResolver;
import com.garrobex.security.mtd.gms.IccServiceBinder;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.interdevice_icc.InterDeviceHardwareAdaptor;
import com.solmetro.gt.interdevice_icc.InterDeviceManager;
import com.solmetro.gt.interdevice_icc.InterDeviceObject;
import com.solmetro.gt.interdevice_icc.InterDeviceUtils;
import com.solmetro.gt.ndkproxy.icc.IccActivity;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.ndkproxy.util.RuntimeChecks;
import com.solmetro.gt.util.OsVersionUtils;

import java.util.Map;

/**
 * Implements the side-channel signalling service
 */
public final class SideChannelSender {
	private static final String logTag = SideChannelSender.class.getSimpleName();

	public SideChannelSender() {
	/**
	 * Constructor for the side-channel signalling service
	 */
		GTLog.logTagged(16, logTag, "SideChannelSignallingServiceImpl(): IN" + "\n");
		GTLog.logTagged(16, logTag, "SideChannelSignallingServiceImpl(): OUT" + "\n");
	}

	/**
	 * For an inter-device address, builds an install status from the address itself and marks it
	 * installed. For any other address, returns whatever IccPackageResolver finds, whether
	 * installed or not. The result flag only feeds the exit log.
	 */
	public static AppInstallStatus getSideChannelTarget(String targetAddress) {
		AppInstallStatus appInstallStatus = null;
		boolean result = false;

	/**
	 * Looks up the target that would receive side-channel signalling data
	 * sent to the specified target address.
	 * 
	 * @param targetAddress
	 *            a String identifying a target to receive signalling data
	 * @return the install status of the target
	 */
		GTLog.logTagged(16, logTag,
				"canSendSideChannelData(" + targetAddress + ") IN" + "\n");
		if (InterDeviceUtils.isInterDeviceAddress(targetAddress)){
			GTLog.logTagged(16, logTag, "canSendSideChannelData GDWear Message" + "\n");
			appInstallStatus = new AppInstallStatus(true, targetAddress, targetAddress, null, null, targetAddress );
		} else if ((appInstallStatus = IccPackageResolver.findIccApp(targetAddress)).isInstalled()) {
			result = true;
		}
		GTLog.logTagged(16, logTag,
				"canSendSideChannelData(" + targetAddress + ") OUT: " + result
						+ "\n");
		return appInstallStatus;
	}

	/**
	 * Address of this device's own node on the inter-device link.
	 */
	public static String getLocalAddress() {
		InterDeviceHardwareAdaptor interDeviceHardwareAdaptor  = InterDeviceHardwareAdaptor.getInstance();
		InterDeviceObject sourceObject = interDeviceHardwareAdaptor.getLocalNode();

		return sourceObject.getAddress();
	}

	public static int sendSideChannelData2(String targetAddress,
			AppInstallStatus appInstallStatus, String appRtSessionId,
			IccVersion iccVersion,
			IccMessageType iccMessageType, Map<String, Object> annotations) {
		GTLog.logTagged(16, logTag,
				"sendSideChannelData(): IN " + targetAddress + " "
						+ targetAddress + "\n");

		GTLog.logTagged(14, logTag,
				"sendSideChannelData() sending: " + iccMessageType + "\n");
		int status;
		if (InterDeviceUtils.isInterDeviceAddress(targetAddress)){
			status = sendViaInterDevice(targetAddress, appRtSessionId, iccVersion, iccMessageType, annotations);
		} else {
			// Only this path reads appInstallStatus; inter-device sends never use it.
			status = sendViaIntent(targetAddress, appInstallStatus, appRtSessionId, iccVersion, iccMessageType, annotations);
		}

		return status;
	}

	/*
	 * Sends the message to a local app by intent: to its service for ICC
	 * versions above V1, otherwise to its activity.
	 */
	private static int sendViaIntent(String targetAddress,
			AppInstallStatus appInstallStatus, String appRtSessionId,
			IccVersion iccVersion,
			IccMessageType iccMessageType, Map<String, Object> annotations) {
		// Set when the intent targets a service, which later selects binding or startService
		// instead of an activity launch.
		boolean forService = false;

		GTLog.logTagged(16, logTag,
				"sendSideChannelData() version = " + iccVersion + "\n");
		// The whole message, meaning target, session, type, version and annotations, travels in
		// the intent's data URI.
		Uri uri = Uri.parse(IccIntents.buildUrl(targetAddress, appRtSessionId,
				iccMessageType, iccVersion, annotations));
		Intent intent = IccIntents.createCommandIntent();
		intent.setData(uri);
		intent.setPackage(appInstallStatus.getPackageName());

		// Versions above V1 address the target's service. V1 addresses an activity: the app's own
		// activity when it has one, otherwise IccActivity.
		if (IccIntents.isAboveV1(iccVersion)) {
			intent.setClassName(appInstallStatus.getPackageName(),
					appInstallStatus.getServiceName());
			// EXTRA_BCC carries the class name of the component the intent is addressed to, here
			// the service and below the activity.
			intent.putExtra(Intent.EXTRA_BCC, appInstallStatus.getServiceName());
			forService = true;
		} else {
			if (appInstallStatus.getActivityName() != null) {
				GTLog.logTagged(16, logTag,
						"sendSideChannelData() dest activity:"
								+ appInstallStatus.getActivityName() + "\n");
				GTLog.logTagged(16, logTag,
						"sendSideChannelData() dest package:"
								+ appInstallStatus.getPackageName() + "\n");
				intent.setClassName(appInstallStatus.getPackageName(),
						appInstallStatus.getActivityName());
			} else {
				GTLog.logTagged(16, logTag,
						"sendSideChannelData() dest activity:"
								+ IccActivity.class.getName() + "\n");
				intent.setClassName(appInstallStatus.getPackageName(), IccActivity.class.getName());
			}
			/*
			 * We need to start this activity from outside of an Activity, so we
			 * need the NEW_TASK flag.
			 */
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			/*
			 * Keep the launched activity out of the recents list.
			 */
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra(Intent.EXTRA_BCC, IccActivity.class.getName());
		}
		try {
			GTLog.logTagged(
					16,
					logTag,
					"sendSideChannelData(): target app is: "
							+ appInstallStatus.getPackageName() + ", sender is: "
							+
							AppContextProvider.getInstance().getContext()
									.getPackageName() + "\n");
			// The receiver finds the target address in EXTRA_TITLE and the sender's package name
			// in EXTRA_CC.
			intent.putExtra(Intent.EXTRA_TITLE, targetAddress);
			intent.putExtra(Intent.EXTRA_CC,
					AppContextProvider.getInstance().getContext()
							.getPackageName());
			if (forService) {
				GTLog.logTagged(16, logTag,
						"sendSideChannelData(): Sending To Service" + "\n");
				if (IccIntents.isAboveV2(iccVersion)) {
					GTLog.logTagged(16, logTag,
							"sendSideChannelData(): Adding ICC Identity" + "\n");
					// Only versions above V2 receive this extra, which carries the front intent
					// built from the target's install status.
					intent.putExtra("GD_ICC_SYSTEM_BUNDLE",
							IccIntents.createFrontIntent(appInstallStatus));
				}
				// From V2_3 onward the service is reached by binding through IccServiceBinder.
				// Older versions use startService, and any exception there returns 5.
				if (iccVersion.compareTo(IccVersion.V2_3) >= 0) {
					IccServiceBinder serviceBinder = new IccServiceBinder(intent);
					serviceBinder.bind2(iccMessageType);
				} else {
					try {
						AppContextProvider.getInstance().getContext()
						.startService(intent);
					} catch (Exception e) {
						GTLog.logTagged(12, logTag,
								"startService Exception: " + e.toString() + "\n");
						return 5;
					}
				}
			} else {
				sendToActivity(intent, iccMessageType);
			}
			GTLog.logTagged(16, logTag,
					"sendSideChannelData(): sent intent " + iccMessageType + "\n");
		} catch (ActivityNotFoundException e) {
			GTLog.logTagged(12, logTag,
					"sendSideChannelData(): activity not found" + "\n");
			return 2;
		} catch (SecurityException ex) {
			GTLog.logTagged(12, logTag,
					"sendSideChannelData(): permission denied. App is not able to communicate with specified app"
							+ "\n");
			return 3;
		}

		// Even when no exception occurred, 6 is returned if the OS needs the compatibility
		// workaround and the version is below V2_5. For example, V2_3 on such an OS gives 6,
		// because the outcome cannot be confirmed.
		if (isSendFailureUncertain(iccVersion)) {
			// We do not know if sending fails or succeeds
			GTLog.logTagged(16, logTag,
					"sendSideChannelData(): Sending of message may have failed"
							+ "\n");
			return 6;
		}
		GTLog.logTagged(16, logTag, "sendSideChannelData(): OUT" + "\n");
		return 1;
	}

	private static boolean isSendFailureUncertain(IccVersion iccVersion) {
		return OsVersionUtils.needsCompatibilityWorkaround()
				&& IccVersion.V2_5.compareTo(iccVersion) > 0;

	}

	private static void sendToActivity(Intent intent,
			IccMessageType iccMessageType) {
		GTLog.logTagged(16, logTag,
				"sendSideChannelData(): Sending To Activity " + iccMessageType
						+ "\n");
		// A connection request pauses briefly before its activity is launched; every other message
		// type launches at once.
		if (iccMessageType == IccMessageType.CON_REQ) {
			RuntimeChecks.pauseBriefly();
		}
		AppContextProvider.getInstance().getContext().startActivity(intent);
	}

	private static int sendViaInterDevice(String targetAddress,
			String appRtSessionId, IccVersion iccVersion,
			IccMessageType iccMessageType, Map<String, Object> annotations){
		InterDeviceHardwareAdaptor interDeviceHardwareAdaptor = InterDeviceHardwareAdaptor.getInstance();
		// Any status other than 1 from connect is returned unchanged, after disconnecting.
		int returnValue = interDeviceHardwareAdaptor.connect();

		if (returnValue != 1){
			interDeviceHardwareAdaptor.disconnect();
			return returnValue;
		}

		InterDeviceManager interDeviceManager = InterDeviceManager.getExistingInstance();

		// Returns 104 when no InterDeviceManager instance exists.
		if (interDeviceManager == null) {
			interDeviceHardwareAdaptor.disconnect();
			return 104;
		}

		InterDeviceManager.ContainerInfo containerInfo = interDeviceManager.buildContainerInfo();

		// A null container info is accepted and simply leaves out the app id and version
		// annotations. A container info with either value missing returns 105.
		if (containerInfo != null && (containerInfo.secondValue == null || containerInfo.firstValue == null)){
			interDeviceHardwareAdaptor.disconnect();
			return 105;
		}

		InterDeviceObject sourceObject = interDeviceHardwareAdaptor.getLocalNode();

		String messageString = buildMessageWithNodeInfo(sourceObject.getAddress(), sourceObject.getName(), containerInfo,
				targetAddress, appRtSessionId, iccMessageType, iccVersion, annotations);

		Uri.parse(messageString);
		// When the address carries a node ID, the message goes to that node only; otherwise the
		// adaptor's general send is used. Both calls tag the message with the sender's package
		// name prefixed by "!!GDWEAR!!".
		String targetID = InterDeviceUtils.getNodeID(targetAddress);

		if (targetID != null){
			returnValue = interDeviceHardwareAdaptor.sendMessageToNode
					(targetID, iccMessageType.getWireName(), messageString,
							targetAddress, "!!GDWEAR!!" + AppContextProvider.getInstance().getContext().getPackageName());
		} else {
			returnValue = interDeviceHardwareAdaptor.sendMessage(
					iccMessageType.getWireName(), messageString, targetAddress,
					"!!GDWEAR!!" + AppContextProvider.getInstance().getContext().getPackageName());
		}
		// Every path that passes a successful connect ends with disconnect, so each send is a
		// complete connect, send, disconnect cycle.
		interDeviceHardwareAdaptor.disconnect();

		return returnValue;
	}

	/**
	 * Only inter-device targets accept a Bundle; any other address returns 2 without sending. The
	 * caller's bundle is modified in place, gaining the local node address under
	 * interd_sending_node.
	 */
	public static int sendBundle(String targetAddress, IccMessageType iccMessageType, Bundle bundle){
		GTLog.logTagged(16, logTag,
				"sendSideChannelData(): IN " + targetAddress + "\n");

		int returnValue;

		if (InterDeviceUtils.isInterDeviceAddress(targetAddress)) {
			InterDeviceHardwareAdaptor interDeviceHardwareAdaptor = InterDeviceHardwareAdaptor.getInstance();
			returnValue = interDeviceHardwareAdaptor.connect();

			if (returnValue != 1) {
				return returnValue;
			}

			InterDeviceObject sourceObject = interDeviceHardwareAdaptor.getLocalNode();

			bundle.putString("interd_sending_node", sourceObject.getAddress());

			// As in sendViaInterDevice, a node ID in the address narrows the send to that single
			// node.
			String targetID = InterDeviceUtils.getNodeID(targetAddress);

			if (targetID != null) {
				returnValue = interDeviceHardwareAdaptor.sendMessageToNode
						(targetID, iccMessageType.getWireName(), bundle);
			} else {
				returnValue = interDeviceHardwareAdaptor.sendMessage(
						iccMessageType.getWireName(), bundle);
			}
			interDeviceHardwareAdaptor.disconnect();
		} else {
			GTLog.logTagged(16, logTag, "sendSideChannelData Bundle Not supported for non GDWear inter device communication" + "\n");
			returnValue = 2;
		}

		return returnValue;
	}

	private static String buildMessageWithNodeInfo(String sourceNode, String sourceNodeName,
			InterDeviceManager.ContainerInfo containerInfo, String destinationID,
			String appRtSessionId, IccMessageType iccMessageType,
			IccVersion iccVersion, Map<String, Object> annotations){
		// Writes into the caller's annotations map, so the node and container keys stay in that
		// map after the call, and the map must accept puts.
		annotations.put("interd_sending_node", sourceNode);
		annotations.put("interd_sending_node_name", sourceNodeName);

		if (containerInfo != null){
			annotations.put("interd_gdappid", containerInfo.firstValue);
			annotations.put("interd_gdappversion", containerInfo.secondValue);
		}

		return IccIntents.buildUrl(destinationID, appRtSessionId, iccMessageType, iccVersion, annotations);
	}
}
