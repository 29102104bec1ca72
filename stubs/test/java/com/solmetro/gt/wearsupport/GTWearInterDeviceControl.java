package com.solmetro.gt.wearsupport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solmetro.gd.service.GDIccService;
import com.solmetro.gt.icc.IccIntents;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.interdevice_icc.InterDeviceConnectedCallbackInterface;
import com.solmetro.gt.interdevice_icc.InterDeviceControl;
import com.solmetro.gt.interdevice_icc.InterDeviceControlCallbackInterface;
import com.solmetro.gt.interdevice_icc.InterDeviceObject;
import com.solmetro.gt.interdevice_icc.InterDeviceUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the wearable support library, the link between this device and a paired watch
 * (neither is part of this program); InterDeviceHardwareAdaptor loads it by this name. The watch
 * is played by a test: what this device sends it waits in {@link #sent}, and what the watch sends
 * arrives as the library hands it on, ICC commands (pairing, connect) to the application's
 * GDIccService and control messages and data to the callback that InterDeviceManager registers.
 */
public final class GTWearInterDeviceControl extends InterDeviceControl {

    /** This device's node. */
    public static final String LOCAL_NODE = "phone-node";

    /** A message to a node: its type (wire name) and its bundle or its ICC command. */
    public static final class Message {
        public final String node;
        public final String type;
        public final Bundle bundle;
        public final String command;

        Message(String node, String type, Bundle bundle, String command) {
            this.node = node;
            this.type = type;
            this.bundle = bundle;
            this.command = command;
        }
    }

    private static GTWearInterDeviceControl instance;

    public final BlockingQueue<Message> sent = new LinkedBlockingQueue<>();
    private final Set<String> nodes = ConcurrentHashMap.newKeySet();
    private InterDeviceControlCallbackInterface callback;

    public static synchronized GTWearInterDeviceControl createInstance() {
        if (instance == null) {
            instance = new GTWearInterDeviceControl();
        }
        return instance;
    }

    @Override
    public void registerCallbackInterface(InterDeviceControlCallbackInterface callback) {
        this.callback = callback;
    }

    @Override
    public void registerDeviceConnectedCallbackInterface(InterDeviceConnectedCallbackInterface callback) {
    }

    @Override
    public void setup() {
    }

    /** @return 1: the watch is in reach */
    @Override
    public int connect() {
        return 1;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public InterDeviceObject getLocalNode() {
        return node(LOCAL_NODE);
    }

    /** The nodes that have sent this device something. */
    @Override
    public Collection<InterDeviceObject> getConnectedNodes() {
        final Collection<InterDeviceObject> connected = new ArrayList<>();
        for (String node : nodes) {
            connected.add(node(node));
        }
        return connected;
    }

    /** Sends what the bundle holds now: a copy, as the library's message goes out at once. */
    @Override
    public int sendMessageToNode(String destinationNode, String messageType, Bundle bundle) {
        sent.add(new Message(destinationNode, messageType, new Bundle(bundle), null));
        return 1;
    }

    @Override
    public int sendMessageToNode(String destinationNode, String messageType, String command, String targetAddress, String sourceAddress) {
        sent.add(new Message(destinationNode, messageType, null, command));
        return 1;
    }

    @Override
    public int sendMessage(String messageType, String command, String targetAddress, String sourceAddress) {
        return sendMessageToNode(null, messageType, command, targetAddress, sourceAddress);
    }

    @Override
    public int sendMessage(String messageType, Bundle bundle) {
        return sendMessageToNode(null, messageType, bundle);
    }

    /** The watch's application at sourceAddress sends this device an ICC command. */
    public void receive(String node, String command, String sourceAddress) {
        nodes.add(node);
        final Context context = callback.getApplicationContext();
        final Intent intent = IccIntents.createCommandIntent()
                .setData(Uri.parse(command))
                .setClassName(context, GDIccService.class.getName())
                .putExtra(Intent.EXTRA_TITLE, sourceAddress)
                .putExtra(Intent.EXTRA_CC, sourceAddress.substring("!!GDWEAR!!".length()));
        Robolectric.buildService(GDIccService.class, intent).create().startCommand(0, 1);
    }

    /** The watch sends this device a control message or a piece of data. */
    public void receive(String node, String messageType, Bundle bundle) {
        nodes.add(node);
        if (IccMessageType.INTER_DEVICE_CONTROL.getWireName().equals(messageType)) {
            callback.onControlMessageReceived(bundle.getInt("interd_Control_Message_Type"),
                    bundle.getString("interd_Control_Message_Payload"), node, false);
        } else {
            final String address = InterDeviceUtils.createSpecificNodeGDWearAddress(
                    callback.getApplicationContext().getPackageName(), node);
            callback.onDataReceived(address, node, bundle.getString("interd_data_body"), bundle.getInt("interd_message_type"),
                    bundle.getString("interd_data_filename"), 1, bundle.getInt("interd_front_request_type"));
        }
    }

    private static InterDeviceObject node(String id) {
        return new InterDeviceObject() {
            @Override
            public String getAddress() {
                return id;
            }

            @Override
            public String getName() {
                return id;
            }
        };
    }
}
