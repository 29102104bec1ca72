/*
 * Sends a data message and its file attachments to another device as a series of encrypted bundles
 * over the side channel. The run method first sends the encrypted body as a parameters bundle. It
 * then reads each file in chunks of up to 8192 bytes through IccDataSender or IccSendApi, encrypts
 * each chunk and sends it in its own bundle. The createBundle method gives every bundle the
 * request ID, the destination and the next sequence number. The outcome is reported once, through
 * notifySuccess or notifyError, on the API chosen by useDataSender.
 */
package com.garrobex.security.mtd.interdevice;

import android.os.Bundle;
import android.util.Base64;

import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.icc.IccDataSender;
import com.solmetro.gt.icc.IccIntValue;
import com.solmetro.gt.icc.IccMessageType;
import com.solmetro.gt.icc.IccSendApi;
import com.solmetro.gt.interdevice_icc.InterDeviceConnection;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.net.HttpURLConnection;

public final class SendDataTask implements Runnable {

	private final static String TAG = SendDataTask.class.getSimpleName();
    private SideChannelSender sideChannel;
    /**
     * Next sequence number. It starts at 0 and createBundle increments it, so the parameters
     * bundle gets 0 and the chunk bundles get 1, 2 and onward.
     */
    private int sequenceId;
    private String destination;
    private String data;
    private String[] files;
    private String requestId;
    private IccMessageType messageType;
    private InterDeviceConnection connection;
    private IccDataSender dataSender;
    private IccSendApi sendApi;
    private int frontRequestType;
    /**
     * Picks IccDataSender over IccSendApi both for reading file chunks and for reporting the
     * outcome.
     */
    private boolean useDataSender;


    public SendDataTask(String destination,  IccMessageType messageType, String requestId, String data, String[] files, SideChannelSender sideChannel, IccDataSender dataSender, IccSendApi sendApi, InterDeviceConnection connection, int frontRequestType, boolean useDataSender) {
        this.destination = destination;
        this.sideChannel = sideChannel;
        this.messageType = messageType;
        this.data = data;
        this.requestId = requestId;
        this.files = files;
        this.dataSender = dataSender;
        this.sendApi = sendApi;
        this.connection = connection;
        this.sequenceId  = 0;
        this.frontRequestType = frontRequestType;
        this.useDataSender = useDataSender;
    }

    @Override
    public final void run() {
    	GTLog.logTagged(16, TAG, " Send ICC Data \n");

    	// Only INTER_DEVICE_DATA is handled; any other type is reported as an error before
    	// anything is sent.
    	if (messageType != IccMessageType.INTER_DEVICE_DATA) {
    		GTLog.logTagged(16, TAG, " Error - Non Data Command Received\n");
    		notifyError(" Error - Non Data Command Received");
    		return;
    	}

    	//Encrypts the Data to be sent
    	Bundle bundle = createBundle();
    	int messageToSend;
    	// The whole body is encrypted at once, using the platform default charset. A null or empty
    	// result stops the send.
    	byte[] encryptedData = connection.encryptDataToSend2(data.getBytes());
    	
    	if ((encryptedData == null) || (encryptedData.length == 0)) {
    		GTLog.logTagged(12, TAG, " Error - No Encrypted Data to Send\n");
    		notifyError(" Error - No Encrypted Data to Send");
    		return;    		
    	}
    	
    	/* Parameters message; without file attachments it is also the last message (bit 8) */
        if ((files != null) && (files.length != 0)) {
        	messageToSend = 1;
        } else {
    		GTLog.logTagged(16, TAG, " No File Attachements to send. Just Parameters \n");
        	// 9 is 1 | 8, so this parameters bundle is also flagged as the final message.
        	messageToSend = 9;
        }
        
    	bundle.putString("interd_data_body", Base64.encodeToString(encryptedData, Base64.DEFAULT));
    	bundle.putInt("interd_message_type", messageToSend);
    	bundle.putInt("interd_front_request_type", frontRequestType);
    	
    	// Any result other than 1 counts as failure and ends the send, so no attachment follows a
    	// failed parameters bundle.
    	int result = SideChannelSender.sendBundle(destination, messageType, bundle);
    	if (result != 1) {
    		notifyError(" Error - Send Data Failed with error = " + result);
    		return;
    	}
    	
    	/* If a parameter only message, notify success to Client */
    	if ((messageToSend & 8) == 8) {
    		// 9 & 8 is 8, so a send without files ends here; with files, 1 & 8 is 0 and the file
    		// loop runs.
    		notifySuccess();
    		return;
    	}
    	
    	/* Message has attachments - Encrypt Data */
    	for (int i=0; i < files.length ; i++) {
    		
    		boolean isVerified = false;    		
    		GTLog.logTagged(16, TAG, " Number Files to send = " + files.length + "\n");	
    		

    		/* Loop through file and send it in chunks to allow for larger files to be sent securely */
    		
    		final int CHUNK_SIZE = 8192;
    		// Per-file state: more ends the chunk loop, knownFileSize holds the size seen on the
    		// first chunk, and currentPosition counts bytes read so far.
    		boolean more = true;
    		int knownFileSize = 0;
    		int currentPosition = 0;
    		
    		String filename = files[i];
    		boolean isLastFile = (i == (files.length-1));
    		
    		// After each verify call, the code treats chunkSize as the number of valid bytes in
    		// attachmentBytes and fileSize as the file's length.
    		IccIntValue chunkSize = new IccIntValue(CHUNK_SIZE); //first loop, ask for what we want
    		IccIntValue fileSize = new IccIntValue(0);
        		   		
        	byte[] attachmentBytes = new byte[CHUNK_SIZE];

        	while (more) {
        		// advances the sequence id; each chunk is sent in its own bundle, with the request's
        		// foreground preference
        		bundle = createBundle();
        		bundle.putInt("interd_front_request_type", frontRequestType);
        		
        		if (useDataSender) {
        			// The last argument is true only for a file's first chunk, because
        			// currentPosition is 0 only before the first read.
        			isVerified = dataSender.verifyDetached(attachmentBytes, chunkSize, filename, fileSize, currentPosition == 0);
        		} else {
        			isVerified = sendApi.verifyBytesDetailed(attachmentBytes, chunkSize, filename, fileSize, currentPosition == 0);   			
        		}
        		
        		if (!isVerified) {
            		notifyError(" Error - Requesting File Data Failed with error = " + isVerified);
            		return;        			
        		}
        		
        		// The size from the first chunk is kept for the rest of the file, so later
        		// fileSize values do not change when the loop ends.
        		int size = fileSize.getValue();
        		if (knownFileSize != 0) {
        			size = knownFileSize;
        		}
				currentPosition += chunkSize.getValue();
        		
        		final byte[] encryptedAttachmentBytes;
        		// A full chunk is encrypted directly. A shorter one is copied first so that only
        		// its valid bytes are encrypted: a final 3616-byte chunk is encrypted as 3616
        		// bytes, not 8192.
        		if (chunkSize.getValue() == CHUNK_SIZE) {
        			encryptedAttachmentBytes = connection.encryptDataToSend2(attachmentBytes);
        		} else { // small chunk - partial file, smaller than requested
            		byte[] copyBytes = new byte[chunkSize.getValue()];
            		System.arraycopy(attachmentBytes, 0, copyBytes, 0, chunkSize.getValue());
        			encryptedAttachmentBytes = connection.encryptDataToSend2(copyBytes);
        		}
                if ((encryptedAttachmentBytes == null) || (encryptedAttachmentBytes.length == 0)) {
                	GTLog.logTagged(12, TAG, " Error - No Encrypted Data to Send\n");
                	notifyError("Error - No Encrypted Data to Send");
                	return;    		
                }

                bundle.putString("interd_data_body", Base64.encodeToString(encryptedAttachmentBytes, Base64.DEFAULT));
                bundle.putString("interd_data_filename", filename);
                
                // 2: file data, 6: last chunk of a file, 14: last chunk of the last file
                messageToSend = 2;
                // Example for a 20000-byte file read in full chunks: positions 8192 and 16384 give
                // type 2, and the third chunk of 3616 bytes reaches 20000 and gives 6, or 14 if
                // this is the last file.
                if (currentPosition >= size) {
                	messageToSend = 6;
                	more = false;
                	if (isLastFile) {
                		messageToSend = 14;
                	}
                }
             	bundle.putInt("interd_message_type", messageToSend);
            	
            	// A failed chunk send stops everything, including the remaining files.
            	result = SideChannelSender.sendBundle(destination, messageType, bundle);
            	if (result != 1) {
            		notifyError(" Error - Send Data Failed with error = " + result);
            		return;
            	}

    			// get ready for the next go
    			knownFileSize = size;
        	}
        }
        // Reached only after the last chunk of the last file was sent successfully.
        notifySuccess();
    }
    
    /**
     * Each call takes a new sequence number, so the numbers follow send order across the
     * parameters bundle and all chunk bundles.
     */
    private Bundle createBundle() {
    	Bundle bundle = new Bundle();
    	bundle.putLong("timestampKey", System.currentTimeMillis());
    	bundle.putString("interd_data_request_id", requestId);
    	bundle.putString("interd_destination_addr", destination);
    	bundle.putInt("interd_data_sequence_id", sequenceId++);
    	return bundle;
    }
    
    /**
     * Reports success with the destination, the request ID and the file list.
     */
    private void notifySuccess() {
		GTLog.logTagged(16, TAG, " Message Sent Success. Informing Client\n");
    	if (useDataSender) {
    		dataSender.sendArray(destination, requestId, files);
    	} else {
    		sendApi.notifyArray(destination, requestId, files);    		
    	}   	
    }

    /**
     * With IccDataSender the error is sent as HTTP 500 together with the message and request ID;
     * with IccSendApi only the message is passed.
     */
    private void notifyError(String error) {
		GTLog.logTagged(16, TAG, " Message Sent Error. Error = " + error + "\n");
    	if (useDataSender) {
    		dataSender.sendIntentWithData(destination, HttpURLConnection.HTTP_INTERNAL_ERROR, error, requestId);
    	} else {
    		sendApi.acknowledge(error);
    	}    
    }

}
