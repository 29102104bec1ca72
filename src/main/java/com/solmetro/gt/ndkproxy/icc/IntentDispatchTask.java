/*
 * Runnable that parses one received Intent, together with the calling activity, into an IccRequest
 * and hands its fields to IccManager.onSideChannelData. The manager state is set to 2 before
 * parsing and is reset to 0 here only when parsing yields no request. If onSideChannelData returns
 * false, the raw intent goes to handleIntent instead.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.content.ComponentName;
import android.content.Intent;

import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.IccFlags;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccRequest;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class IntentDispatchTask implements Runnable {

  private static final String TAG = IntentDispatchTask.class.getName();

  final Intent intent;
  final IccManager processor;
  final ComponentName callingActivity;
  final SideChannelSender sideChannel;
  /**
   * Not final because the public constructor assigns it after delegating to the private one, which
   * sets it to null.
   */
  IccFlags listener;

  private IntentDispatchTask(final Intent intent,
                             final IccManager processor,
                             final ComponentName name,
                             final SideChannelSender sideChannel) {
    this.intent = intent;
    this.processor = processor;
    this.callingActivity = name;
    this.sideChannel = sideChannel;
    this.listener = null;
  }

  public IntentDispatchTask(final Intent intent,
                            final IccManager processor,
                            final ComponentName name,
                            final SideChannelSender sideChannel,
                            final IccFlags flags) {
    this(intent, processor, name, sideChannel);
    this.listener = flags;
  }

  @Override
  public final void run() {
    // Set before any work, so the state has changed even when the intent then yields no request.
    processor.setManagerState(2);
    GTLog.logTagged(16, TAG, "run() IN: sideChannel:" + sideChannel + ", " +
                             "callingActivity:" + callingActivity + "\n");

    // A non-null request is forwarded field by field with the listener. On that path this method
    // does not reset the manager state itself.
    final IccRequest request = IccIntents.parseReceivedIntent(this.intent, this.callingActivity);
    if (request != null) {
      if (!processor.onSideChannelData(request.targetAppId, request.senderPackage,
                                        request.senderActivity, request.version, request.messageType,
                                        request.annotations, listener)) {
        GTLog.logTagged(16, TAG, "run(): sideChannel: queuing for later "
                                 +
                                 "processing: " + sideChannel + ", " +
                                 "callingActivity:" + callingActivity + "\n");

        // A false return from onSideChannelData means the data was not handled now; the raw
        // intent is passed back to the manager.
        processor.handleIntent(this.intent, this.callingActivity);
      }
    } else {
      // When parseReceivedIntent returns null, nothing is forwarded and the state goes back to 0.
      processor.setManagerState(0);
    }

    GTLog.logTagged(16, TAG, "run() OUT\n");
  }
}
