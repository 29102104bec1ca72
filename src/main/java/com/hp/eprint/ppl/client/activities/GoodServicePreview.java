/*
 * Relays any broadcast it receives to the Preview activity by retargeting the same intent, so its
 * action and extras reach Preview unchanged.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hp.eprint.ppl.client.util.Constants;

/**
 * Broadcast receiver that forwards received intents to the Preview activity.
 */
public class GoodServicePreview extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(Constants.LOG_TAG,"GoodServicePreview::onReceive BROADCAST RECEIVED!");
        intent.setClass(context, Preview.class);
        // A receiver context is not an activity, so NEW_TASK is needed to start one. SINGLE_TOP
        // hands the intent to an existing Preview on top of the stack instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
