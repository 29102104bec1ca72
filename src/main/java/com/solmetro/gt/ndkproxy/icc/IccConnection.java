/*
 * Wraps one native socket endpoint for inter-app messaging, acting as client or server, and passes
 * its events on to an IccManager listener. createServer or connect stores a native handle, and the
 * private callback methods then update the shared flags connected, sending, receiving and closed
 * and forward each event to the listener. send either hands a JSON command and its attachment
 * paths straight to _send or, while a send or receive is in progress, queues it. The completion
 * callbacks then post the next queued item to the main looper. Outgoing attachment data is
 * streamed in chunks by FileSenderThread, which pauses while a receive is in progress, and close
 * releases the native handle on a background thread.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.os.Handler;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.GrowableByteBuffer;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ICC connection.
 */
public final class IccConnection {
    /**
     * Message queue data type.
     */
    private final class QueuedRequest {
        /**
         * Holds the JSON command already serialized, so processQueue must parse it again to tell
         * whether it carries "service-id".
         */
        public String command;
        public String[] attachments;

        /**
         * Copies the caller's attachment array, so later changes to that array do not alter the
         * queued request; null attachments leave the field null.
         */
        public QueuedRequest( String command, String[] attachments ) {
            this.command = command;

            if( attachments  != null ) {
                this.attachments = new String[attachments.length];
                System.arraycopy(attachments, 0, this.attachments, 0, attachments.length);
            }
        }
    }

    /**
     * Commands that arrived while busy; each processQueue call takes one. The queue has no
     * capacity bound, so put does not wait for space.
     */
    private LinkedBlockingQueue<QueuedRequest> messageQueue = new LinkedBlockingQueue<QueuedRequest>();
    /**
     * Set by send when it dispatches at once and cleared only in onFinishedSendingDataCallback
     * once the queue is empty; while true, new commands are queued.
     */
    private boolean sending = false;
    private boolean connected = false;
    private boolean closed;
    private boolean busy = false;
    /**
     * 8 KB buffer that send allocates on first use; FileSenderThread has the listener fill it with
     * each outgoing chunk.
     */
    private byte[] sendBuffer;
    /**
     * True from onWillStartReceivingAttachmentsCallback until onFinishedReceivingDataCallback or
     * close; it makes send queue commands and makes FileSenderThread wait.
     */
    private boolean receiving = false;
    /**
     * Passed with every received chunk to listener.onReceiveAttachmentData, together with the
     * chunk size.
     */
    private final byte[] readBuffer = new byte[32768];
    private String currentAttachmentName;
    private int currentChunkSize;
    private boolean lastChunk;
    /**
     * Empty means the type of the message whose attachment is arriving is not yet known; it holds
     * "request" or "response" between the first and last chunk of an attachment.
     */
    private String messageType = "";
    /**
     * Paths of the last fully received message's attachments, set to null as soon as chunks of a
     * new message arrive.
     */
    private String[] receivedAttachments;
    /**
     * Attachments of the message being sent, reported to the listener when sending finishes.
     */
    private String[] outgoingAttachments;
    /**
     * True when the outgoing command has a "service-id" key; it selects the listener route on
     * completion and in FileSenderThread.
     */
    private boolean serviceMessage = false;
    /**
     * Id of the message whose attachment chunks are being received, or null if that message has no
     * "id".
     */
    private String messageId = null;
    /**
     * Paths whose last chunk has arrived, kept in arrival order until
     * onFinishedReceivingDataCallback moves them to receivedAttachments.
     */
    private Vector<String> pendingAttachments = new Vector<String>();
    /**
     * Millisecond time of the last reconnect that allowReconnect permitted; 0 until the first one.
     */
    private long lastRetryTime = 0;

    /**
     * Handshake data 1.
     */
	private byte[] handshakeData1;
    /**
     * Handshake data 2.
     */
	private byte[] handshakeData2;

	public byte[] inputBuffer;
	public byte[] outputBuffer;

    /**
     * Id of the last request or reply sent on this connection.
     */
	public String lastSentRequestId;
	
	private boolean sendPaused;
	private int port;
	private String serverName;
	private String serviceName;
	private String address;
	private boolean client;

    /**
     * Positive handle from _createServer or _createClient, and 0 once the close thread has run.
     */
    private long nativeHandle;
    private final IccManager listener;
	
	/**
	 * Guards the check of sending and the queue in send against the same work in
	 * onFinishedSendingDataCallback, so a command is never both queued and dispatched.
	 */
	private final Object sendLock = new Object();
	/**
	 * Guards the receive-side state: receiving, pendingAttachments, receivedAttachments and the
	 * current chunk fields.
	 */
	private final Object receiveLock = new Object();

	/**
	 * Starts neither connected nor closed; for a client the address is the peer to connect to, and
	 * setConnectionNames or markAsServer may change names and role later.
	 */
	IccConnection(final String addressOrNameOfServerToConnect, IccManager iccListener, final boolean isClient)
	{
        GTLog.logTagged(16, "IccConnection::", "IccConnection ( " + addressOrNameOfServerToConnect + " ) IN\n");	
		address = addressOrNameOfServerToConnect;
		listener = iccListener;
		client = isClient;
	}

	final boolean isClient()
    {
		return client;
	}

    /*
     * Returns true only if this connection has ready to use socket
     */
	final synchronized boolean isConnected()
    {
		return connected == true;
	}

    /*
     * Returns true if this connection is performing receive operation
     */
	final synchronized boolean isReceiving()
    {
		return receiving == true;
	}

    /*
     * Returns true if this connection has been closed
     */
	final synchronized boolean isClosed()
    {
		return closed;
	}

	final synchronized String[] getReceivedAttachments()
    {
		return receivedAttachments;
	}

	final void setSendPaused(boolean sendPaused)
    {
		this.sendPaused = sendPaused;
	}

	final boolean isSendPaused()
    {
		return sendPaused;
	}

	final String getConnectionName()
    {
		// A client is named by its address and a server by its serverName.
		String name = client ? getAddress() : getServerName();

		// extract base name for sync service
        final int index = ( name == null  ? -1 : name.indexOf( "com.solmetro.gd.service.GDIccService" ) );
		// Strips the sync-service suffix and the one separator character before it, e.g.
		// "peer.app.com.solmetro.gd.service.GDIccService" gives index 9 and returns "peer.app".
		if( index != -1 ){
            name = name.substring( 0, index - 1 );
		}

		return name;
	}

	final boolean createServer()
    {
		GTLog.logTagged(16, "IccConnection::", "+ IccConnection.createServer\n");

        // Only the server role may listen; connect enforces the opposite rule.
        if( client ) {
        	GTLog.logTagged(12, "IccConnection::", "- IccConnection.createServer - client can't be created as server\n");
        	return false;
        }

		// Asks for a server with 0x8000 (32768) input and 0x2000 (8192) output bytes; a positive
		// result is the handle, anything else is an error code.
		final long functionResult = _createServer(serverName, 0x8000, 0x2000);
		if( functionResult > 0 ) {
			synchronized(this) {
				// save handle for later use
				nativeHandle = functionResult;

				// get port. at this point it will be configured by the system
				int newPort = _getPort( functionResult );
				if( newPort > 0 ) {
					port = newPort;
				} else {
					GTLog.logTagged(12, "IccConnection::", "- IccConnection.createServer Invalid port: " + port + "\n");
					return false;
				}
			} // synchronized

			GTLog.logTagged(16, "IccConnection::", "- IccConnection.createServer port=" + port + "\n");
			return true;
		} else {
			GTLog.logTagged(12, "IccConnection::", "- IccConnection.createServer - " +
                    "SERVER CREATION FAILED error=" + functionResult + "\n\n\n");
			return false;
		}
	}

	/**
	 * Synchronized because createServer writes port while holding this object's lock.
	 */
	public final synchronized int getPort()
    {
		return port;
	}

	final boolean connect(final int p_port)
    {
		GTLog.logTagged(16, "IccConnection::", "+ IccConnection.connect port=" + p_port + "\n");

        // Only the client role may connect; a port of zero or less means the server's port is not
        // known yet.
        if( !client ) {
			GTLog.logTagged(12, "IccConnection::", "- IccConnection.connect - client can't be created as server\n");
			return false;
		}

        if( p_port <= 0 ) {
			GTLog.logTagged(12, "IccConnection::", "- IccConnection.connect - can't connect as port not set\n");
			return false;
		}

		// Uses the same buffer sizes as createServer. connected stays false here and is set only
		// in onConnectedCallback after the handshake.
		final long functionResult = _createClient(p_port, address, 0x8000, 0x2000);
		if( functionResult > 0 ) {
			synchronized(this) {
				// save handle for later use
				nativeHandle = functionResult;
			}
			GTLog.logTagged(16, "IccConnection::", "- IccConnection.connect ok\n");
			return true;
		} else {
			GTLog.logTagged(12, "IccConnection::", "- IccConnection.connect FAILED error="
                    + functionResult + "\n");
			return false;
		}
	}

    /**
     * @param command      The command to send.
     * @param attachments  Attachments to send.
     * @return 0 on success, 500 if the command is null or the connection is not usable,
     *          503 if the command could not be sent or queued
     */
    final int send(JSONObject command, final String[] attachments)
    {
        // Every refusal returns 500; only a failed queue put or a failed immediate _send returns
        // 503.
        if (command == null) {
            GTLog.logTagged(12, "IccConnection::", "- send failed - command is null\n");
            return 500;
        }

        GTLog.logTagged(16, "IccConnection::", "+ send\n");
        int status = 0;

        // closed and connected are read under this object's lock, not under sendLock, before the
        // dispatch decision.
        if (isClosed()) {
            GTLog.logTagged(12, "IccConnection::", "- send failed - connection/socket closed\n");
            return 500;
        }

        if (!isConnected()) {
            GTLog.logTagged(12, "IccConnection::", "- send failed - connection/socket not connected\n");
            return 500;
        }

        if (sendBuffer == null) {
            sendBuffer = new byte[0x2000];
        }
        
        synchronized (sendLock) {
        // A send already in flight, or an incoming message still arriving, makes this command wait
        // in the queue; a completion callback later posts it, and this call still returns 0.
        if (sending || isReceiving()) {
            if (sending) {
                GTLog.logTagged(16, "IccConnection::", "***** Sending - put on queue\n");
            } else {
                GTLog.logTagged(16, "IccConnection::", "***** Receiving - put on queue\n");
            }

            final QueuedRequest queuedItem = new QueuedRequest(command.toString(), attachments);

            try {
                // Since the queue has no capacity bound, put can only fail here by being
                // interrupted.
                messageQueue.put(queuedItem);
            } catch (Exception e) {
                GTLog.logTagged(12, "IccConnection::", "Exception on put: " + e.getMessage() + "\n");
                return 503;
            }

        } else {
            //
            // Process immediately
            //
            GTLog.logTagged(16, "IccConnection::", "****** Clear - process immediately\n");
            // sending is set before _send, so a command arriving meanwhile is queued instead of
            // overlapping this one.
            sending = true;
            // Set only for the message actually being sent; read later by
            // onFinishedSendingDataCallback and FileSenderThread.
            serviceMessage = command.has("service-id");
            final boolean result = _send(nativeHandle, command.toString(), attachments);
            if (result) {
                // Remembered only when _send accepted the message, for the completion report in
                // onFinishedSendingDataCallback.
                outgoingAttachments = attachments;
            }
            if (!result) {
                status = 503;
            }
        }
        } // synchronized (sendLock)

        // 0 means either sent at once or queued.
        return status;
    }

    /**
     * Lets the listener verify both endpoints and fill two handshake buffers; the data is stored
     * only if the listener accepted, and onConnectedCallback clears it.
     */
    private boolean onReadyToConnectCallback()
    {
    	GTLog.logTagged(16, "IccConnection::", "IccConnection(" + getRole() + ").onReadyToConnectCallback\n");

        GrowableByteBuffer buffer1 = new GrowableByteBuffer();
        GrowableByteBuffer buffer2 = new GrowableByteBuffer();

        boolean result = listener.verifyConnectionEndpoints(this, buffer1, buffer2, client);
    	if (result) {
	    	synchronized (this) {
		        handshakeData1 = buffer1.toByteArray();
		        handshakeData2 = buffer2.toByteArray();
    		}
    	}

    	return result;
	}

    /**
     * Called once the socket is connected. Passes the handshake bytes to the listener, which
     * decides whether the connection is accepted.
     * @param handshakeBytes handshakeBytes bytes of the handshake
     * @return Boolean whether the listener accepted the connection
     */
	private boolean onConnectedCallback(byte[] handshakeBytes)
    {
        GTLog.logTagged(16, "IccConnection::", "IccConnection(" + getRole() + ").onConnectedCallback\n");

        // connected is set before the listener runs, so isConnected and send already succeed
        // inside its handler; a rejection below reverts it.
        synchronized (this) {
            handshakeData1 = null;
            handshakeData2 = null;
            connected = true;
        }

        final boolean result = client ? listener.onClientConnected(this, handshakeBytes)
                : listener.onServerConnected(this, handshakeBytes);

        if (!result) {
            synchronized (this) {
                connected = result;
            }
        }

        return result;
    }

	/**
	 * Returns at once; one FileSenderThread per attachment file streams the data in chunks.
	 */
	private boolean onReadyToSendAttachmentDataCallback(final String fileLocation)
    {
        GTLog.logTagged(16, "IccConnection::", "IccConnection(" + getRole() +
                ").onReadyToSendAttachmentDataCallback filename=<ELIDED>\n");

        new FileSenderThread(listener, fileLocation, this).start();
        return true;
    }

	/**
	 * Posts sending of the next queued request to the main thread.
	 */
	private void processQueue() {

		// Each call posts one task to the main looper, and each task sends exactly one queued
		// request.
		final Handler refMsgHandler = new Handler(
				AppContextProvider.getInstance().getContext().getMainLooper());

		Runnable refMsgHandlerTask = new Runnable() {
			@Override
			public void run() {
				sendNextQueued();
			}
			private void sendNextQueued()
			{
				GTLog.logTagged(16, "IccConnection::",
						"+ handleMessageLevelQueue: process queue\n");
				QueuedRequest queuedItem;

				try {
					// take waits while the queue is empty, so both callers first check that it is
					// not.
					queuedItem = messageQueue.take();
				} catch (Exception e) {
					GTLog.logTagged(12, "IccConnection::", "Exception on take: " + e.getMessage() + "\n");
					return;
				}

				GTLog.logTagged(16, "IccConnection::", "+ handleMessageLevelQueue: send\n");
                try {
                    // Only the serialized command was queued, so the service flag is recomputed
                    // from it; unparsable JSON counts as not a service message.
                    serviceMessage = new JSONObject(queuedItem.command).has("service-id");
                } catch (JSONException e) {
                    serviceMessage = false;
                }
                outgoingAttachments = queuedItem.attachments;
                // sending is still true from the earlier dispatch, so completion of this send goes
                // through onFinishedSendingDataCallback like an immediate one.
                _send(nativeHandle, queuedItem.command, queuedItem.attachments);
			}
		};

		refMsgHandler.post(refMsgHandlerTask);
	}

    private void onFinishedSendingDataCallback()
    {
    	GTLog.logTagged(16, "IccConnection::", "IccConnection(" + getRole() +
                ").onFinishedSendingDataCallback\n");

		// The next queued request is dispatched from this callback.
		synchronized (sendLock) {
			busy = false;

            if (serviceMessage) {
                GTLog.logTagged(16, "IccConnection::",
                        "+ onFinishedSendingDataCallback: routing to service client listener\n");
            } else {
                GTLog.logTagged(16, "IccConnection::",
                        "+ onFinishedSendingDataCallback: routing to service listener\n");
            }

			// Reports the finished send with the route flag, peer name, attachments and
			// lastSentRequestId, all of which still describe the message just sent.
			listener.sendSideChannelMessage(serviceMessage, this.getPeerName(),
                    outgoingAttachments, lastSentRequestId);

            GTLog.logTagged(16, "IccConnection::",
                    "+ onFinishedSendingDataCallback: process queue on main thread\n");

			// With requests waiting, sending stays true; while a receive is in progress the next
			// request is not posted here.
			if(! messageQueue.isEmpty()) {
				if(! isReceiving()) {
					processQueue();
				} else {
					GTLog.logTagged(12, "IccConnection::",
							"+ onFinishedSendingDataCallback: receiving so defer send\n");
				}
			} else {
				GTLog.logTagged(16, "IccConnection::",
						"+ onFinishedSendingDataCallback: request queue empty setting false\n");
				GTLog.logTagged(16, "IccConnection::", "+ onFinishedSendingDataCallback: isreceiving: "
						+ this.isReceiving() + "\n");
				// Cleared only when no request is waiting, which reopens immediate dispatch in
				// send.
				sending = false;
			}
		} // synchronized (sendLock)
	}

    private void onWillStartReceivingAttachmentsCallback(int numAttachments, final String message)
    {
        GTLog.logTagged(16, "IccConnection::", "+  IccConnection(" + getRole() +
                ").onWillReceiveAttachmentsCallback\n");

        String messageId;
        boolean isRequest;

        // A message with "service-id" is an incoming request and anything else is a response;
        // unparsable JSON returns without setting receiving.
        try {
            final JSONObject retval = new JSONObject(message);
            messageId = retval.has("id") ? retval.optString("id") : null;
            isRequest = retval.has("service-id");
        } catch (JSONException je) {
            GTLog.logTagged(12, "IccConnection::", "Can't determine message type\n");
            return;
        }

        boolean isResponse = !isRequest;

        synchronized (receiveLock) {
            // From here on send queues commands and FileSenderThread waits, until
            // onFinishedReceivingDataCallback clears the flag.
            receiving = true;
            listener.notifyConnectionStatus(this, numAttachments, isResponse, messageId);
        }

        GTLog.logTagged(16, "IccConnection::", "-  IccConnection(" + getRole() +
                ").onWillReceiveAttachmentsCallback\n");
    }

    /**
     * Per-file start notice: classifies the message the same way as the callback above, but
     * changes no connection state.
     */
    private void onWillStartReceivingAttachmentDataCallback(final String filename, long totalSize,
                                                            final String message)
    {
        GTLog.logTagged(16, "IccConnection::", "+  IccConnection(" + getRole() +
                ").onWillReceiveAttachmentDataCallback\n");

        String messageId;
        boolean isRequest;

        try {
            JSONObject retval = new JSONObject(message);
            messageId = retval.has("id") ? retval.optString("id") : null;
            isRequest = retval.has("service-id");
        } catch (JSONException je) {
            GTLog.logTagged(12, "IccConnection::", "Can't determine message type\n");
            return;
        }

        boolean isResponse = !isRequest;

        synchronized (receiveLock) {
            listener.notifyConnectionEvent(this, filename, totalSize, isResponse, messageId);
        }

        GTLog.logTagged(16, "IccConnection::", "-  IccConnection(" + getRole() +
                ").onWillReceiveAttachmentDataCallback\n");
	}

	private boolean onReceiveAttachmentDataCallback(final int chunkSize, final String currentPath,
													final boolean isLastChunk, final String message)
    {
        GTLog.logTagged(16, "IccConnection::", "+ IccConnection(" + getRole() +
                ").onReceiveAttachmentData\n");

        GTLog.logTagged(16, "IccConnection::", "+ IccConnection(" + getRole() +
                ").onReceiveAttachmentData send state " + sending + "\n");
        GTLog.logTagged(16, "IccConnection::", "+ IccConnection(" + getRole() +
                ").onReceiveAttachmentData receive state is " + receiving + "\n");


        // The message is parsed only on an attachment's first chunk. For an attachment in 3
        // chunks, chunk 1 sets messageType, chunk 2 reuses it, and chunk 3, the last, resets it so
        // the next attachment is parsed again.
        if (messageType.length() == 0) {
            messageId = null;
            try {
                JSONObject retval = new JSONObject(message);
                if (retval.has("id")) {
                    messageId = retval.optString("id");
                }
                if (retval.has("service-id")) {
                    messageType = "request";
                } else {
                    messageType = "response";
                }
            } catch (JSONException je) {
                GTLog.logTagged(12, "IccConnection::", "Can't determine message type\n");
                return false;
            }
        }

        // Any type other than "request", including a fresh parse result of "response", is treated
        // as a response.
        boolean isResponse = !messageType.equals("request");
        synchronized (receiveLock) {
            // Arriving chunks mean a new message, so the previous message's attachment list is
            // dropped.
            if( receivedAttachments != null ){
                receivedAttachments = null;
            }

            // A path is recorded only once its last chunk has arrived, so pendingAttachments lists
            // complete files only.
            if (isLastChunk) {
                pendingAttachments.add(currentPath);
                messageType = "";
            }

            currentAttachmentName = currentPath;
            currentChunkSize = chunkSize;
            lastChunk = isLastChunk;
        }

        // Called outside receiveLock; the listener's boolean result is returned to the caller of
        // this callback.
        boolean result = listener.onReceiveAttachmentData(readBuffer, currentPath, isLastChunk,
                currentChunkSize, isResponse, messageId);

        GTLog.logTagged(16, "IccConnection::", "-  IccConnection(" + getRole() +
                ").onReceiveAttachmentData " + result + "\n");

        return result;
    }

    private void onFinishedReceivingDataCallback(final String message)
    {
        GTLog.logTagged(16, "IccConnection::", "+ IccConnection(" + getRole() +
                ").onFinishedReceivingDataCallback numAttachments=" + pendingAttachments.size() + "\n");

        // Moves the completed paths, in arrival order, into a new array and clears receiving in
        // one locked step, so getReceivedAttachments sees a consistent list.
        synchronized (receiveLock) {
            int numAttachments = pendingAttachments.size();
            receivedAttachments = new String[numAttachments];
            for (int i = 0; i < numAttachments; i++) {
                receivedAttachments[i] = pendingAttachments.elementAt(i);
            }
            pendingAttachments.clear();
            receiving = false;
        }

        // callback to inform caller that message has arrived
        listener.onReceiveMessage(this, message);

        // Drive dispatch of next request by callback.
        if (!sending) {
            if (!messageQueue.isEmpty()) {
                GTLog.logTagged(16, "IccConnection::", "+ onFinishedReceivingDataCallback: process queue\n");
                processQueue();
            }
        } else {
            GTLog.logTagged(16, "IccConnection::", "+ onFinishedReceivingDataCallback: sending so defer send\n");
        }

        GTLog.logTagged(16, "IccConnection::", "- IccConnection(" + getRole() +
                ").onFinishedReceivingDataCallback\n");
    }

	private void onClosingCallback()
    {
        GTLog.logTagged(16, "IccConnection::", "+ IccConnection(" + getRole() + ").onClosingCallback\n");

        // Marked disconnected before the manager removes the connection, so send refuses new
        // commands from then on.
        synchronized (this) {
            connected = false;
        }

        IccManager.closeConnection(this);

        close();
        GTLog.logTagged(16, "IccConnection::", "- IccConnection(" + getRole() + ").onClosingCallback\n");
    }

	private void onErrorCallback(final int errorCode, final String errorString)
    {
        GTLog.logTagged(12, "IccConnection::", "IccConnection(" + getRole() +
                ").onErrorCallback code=" + errorCode + " message=" + errorString + "\n");

        // Errors after close are ignored; otherwise the connection is closed before the listener
        // hears of the error.
        if (isClosed()) {
            return;
        }

        close();
        listener.onConnectionError(this, client, errorString);
    }

	public final void close()
    {
        GTLog.logTagged(16, "IccConnection::", "+ IccConnection close\n");

        // Once closed is set, later calls only log.
        if (!isClosed()) {
            synchronized (this) {
                connected = false;
                busy = false;
                receiving = false;
                closed = true;
            }

            // Close the native handle on a separate thread
            new Thread() {
                @Override
                public void run() {
                    // nativeHandle is zeroed before _close runs, so later reads see 0 and not the
                    // released handle.
                    long handle = nativeHandle;
                    synchronized (this) {
                        nativeHandle = 0;
                    }

                    _close(handle);
                }
            }.start();
        }

        GTLog.logTagged(16, "IccConnection::", "- IccConnection close\n");
    }

	/**
	 * Closes the connection if it is still open when it is finalized.
	 */
	@Override
	public final void finalize() throws Throwable
    {
        close(); //make sure we close the socket if it wasn't closed before
        super.finalize();
    }

	/**
	 * Sets all three names together; getConnectionName and getPeerName read them by role.
	 */
	final void setConnectionNames(String newAddress, String newServerName, String newServiceName)
    {
		address = newAddress;
		serverName = newServerName;
		serviceName = newServiceName;
	}

	final String getAddress()
    {
		return address;
	}

	final String getServerName()
    {
		return serverName;
	}

	final String getServiceName()
    {
		return serviceName;
	}

	final boolean allowReconnect()
    {
		// Allows at most one reconnect per 5000 ms, e.g. with lastRetryTime at 10000, a call at
		// 13000 returns false and keeps the time, and a call at 15000 returns true and stores
		// 15000.
		long currentTime = new Date().getTime();
		if(currentTime - lastRetryTime < 5000)
        {
			return false;
		}
		else
        {
			lastRetryTime = currentTime;
			return true;
		}
	}

	final String getPeerName()
    {
		// Same role rule as getConnectionName but without stripping the sync-service suffix.
		return client ? address : serverName;
	}

	/**
	 * Returns the role of this connection.
	 * 
	 * @return Role of client connection(c) or server connection(s)
	 */
	private String getRole()
    {
		return client ? "c" : "s";
	}

	/**
	 * Changes the role of this connection to server.
	 */
	final void markAsServer()
    {
		// After this, createServer is permitted, connect is refused, and getPeerName and
		// getConnectionName use serverName.
		client = false;
	}

    /**
     * Native socket operations.
     */
    private native void _close(long handle);
	/**
	 * send treats a true result as acceptance of the message and its attachment paths.
	 */
	private native boolean _send(long handle, final String p_message, final String[] p_fileLocations);
	private native long _createClient(int port, String address, int inputBufferSize, int outputBufferSize);
    private native long _createServer(String serverName, int inputBufferSize, int outputBufferSize);
    private native int _getPort(long server_handle);
    /**
     * Sends bytesToWrite bytes from readBuffer for the named file, whose total length is fileSize.
     */
    private native boolean _sendDataForFile(long handle, final String fileLocation, byte[] readBuffer,
                                            final int bytesToWrite, final int fileSize);

	/**
	 * Thread to handle file data sending by asking Application API to provide data and then sending it
     * to other side.
     */
	private final class FileSenderThread extends Thread {
		private IccManager listener;
		private String fileName;
		private IccConnection owner;
		
		public FileSenderThread(final IccManager listener, final String fileName, final IccConnection owner) {
			this.listener = listener;
			this.fileName = fileName;
			this.owner = owner;
		}
		
		@Override
		public final void run() {
			// The byte count starts at 0x2000, the size of sendBuffer; the listener reports the
			// chunk length and the total file size through these two holders.
			final IccIntValue bytesWrittenValue = new IccIntValue(0x2000);
			final IccIntValue fileSizeValue = new IccIntValue(0x0);
			
			GTLog.logTagged(16, "IccConnection::", "+ FileDataSenderThread: entering loop for <ELIDED>\n");
	        boolean status = true;

            boolean isFirstChunk = true;
            int totalBytesWritten = 0;
            int fileSize = 0;
	        
			while (true) {
				GTLog.logTagged(16, "IccConnection::", "+ FileDataSenderThread: fetching data\n");

                if (serviceMessage) {
                    GTLog.logTagged(16, "IccConnection::",
                            "+ FileDataSenderThread: routing to service client listener\n");
                } else {
                    GTLog.logTagged(16, "IccConnection::",
                            "+ FileDataSenderThread: routing to service listener\n");
                }

				// Each pass asks the listener to fill sendBuffer with the next chunk; isFirstChunk
				// is true only on the first pass.
				status = listener.onReadyToSendAttachment(sendBuffer, bytesWrittenValue, fileName,
						fileSizeValue, serviceMessage, isFirstChunk, lastSentRequestId);
				int numBytesWritten = bytesWrittenValue.getValue();
				
				GTLog.logTagged(16, "IccConnection::", "+ FileDataSenderThread: data size: " +
                        numBytesWritten + " bytes \n");
				
				int currentFileSize = fileSizeValue.getValue();
				
				// The first non-zero size reported becomes the file's size, and every later report
				// must equal it.
				if (0 == fileSize) {
					fileSize = currentFileSize;
				}

				// Any of these checks failing ends the loop without sending, e.g. a reported size
				// of 25000 after 20000, a negative size, or a 9000-byte chunk for an 8000-byte
				// file.
				if (fileSize != currentFileSize) {
					GTLog.logTagged(12, "IccConnection::",
                            "+ FileDataSenderThread: file size has changed! was: " + fileSize + "now:" + currentFileSize + "\n");
					status = false;
				} else if (currentFileSize < 0) {
					GTLog.logTagged(12, "IccConnection::",
                                    "+ FileDataSenderThread: error file size can not be negative\n");
					status = false;
				} else if (numBytesWritten > currentFileSize) {
					GTLog.logTagged(12, "IccConnection::", "+ FileDataSenderThread: " +
                                    "file size inconsistency error 0. byteWritten=" + numBytesWritten +
								    " fileSize=" + currentFileSize + "\n");
					status = false;
				}
		        
				if (status) {
					GTLog.logTagged(16, "IccConnection::", "+ FileDataSenderThread: sending data for <ELIDED>\n");

					if (!isClosed()) {
                        // Waits in 100 ms steps until no incoming message is in progress, so
                        // outgoing chunks do not overlap a receive.
                        while(isReceiving()) {
                            GTLog.logTagged(16, "IccConnection::",
                                    "+ FileDataSenderThread: receiving so wait 100ms\n");
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                        }
						status = _sendDataForFile( nativeHandle, fileName, sendBuffer, numBytesWritten, fileSize);
						totalBytesWritten += numBytesWritten;
					} else {
						GTLog.logTagged(16, "IccConnection::", "- FileDataSenderThread: connection closed\n");

                        status = false;
					}
				} else {
					GTLog.logTagged(12, "IccConnection::", "- FileDataSenderThread: FAILED TO SEND \n");
				}

                isFirstChunk = false;

                // Stops once the reported bytes cover the file: a 20000-byte file in 8192-byte
                // chunks sends 8192, 8192 and 3616 over three passes. A file reported as size 0
                // stops after one pass.
                if ((totalBytesWritten >= fileSize) || !status || isClosed()) {
                    break;
                }
            }

			// On failure the listener is told, unless the connection was closed meanwhile, and the
			// whole connection is closed.
			if (!status) {
				GTLog.logTagged(12, "IccConnection::", "+ FileDataSenderThread: error sending data\n");
				if (!isClosed()) {
					IccConnection.this.listener.onConnectionError(this.owner, this.owner.client, "error sending data");
				}
				IccConnection.this.close();
			}
			
			GTLog.logTagged(16, "IccConnection::", "- FileDataSenderThread: finished\n");
		}
	}
}
