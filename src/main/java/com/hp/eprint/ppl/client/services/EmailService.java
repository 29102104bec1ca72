/*
 * A bound service that keeps one POP3 or IMAP inbox open read-only and builds a newest-first list
 * of EmailInfo entries for clients that reach it through LocalBinder. connectAccount opens the
 * account through connect and reads the newest page, loadMore reads the next older page, and
 * refresh reopens the folder and rereads as many messages as were already listed. Paging state
 * lives in the static TOTAL_MESSAGES and OFFSET_MESSAGES. connect resets that state and
 * processMessages advances it. onStartCommand must run before the public methods, since they all
 * use the wake lock it creates.
 */
package com.hp.eprint.ppl.client.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.android.email.Utility;
import com.android.email.mail.FetchProfile;
import com.android.email.mail.Folder;
import com.android.email.mail.Message;
import com.android.email.mail.MessagingException;
import com.android.email.mail.Part;
import com.android.email.mail.Store;
import com.android.email.mail.internet.MimeUtility;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.Pop3Store;
import com.solmetro.gd.apache.android.commons.io.TransferMonitor;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.email.EmailAccount;
import com.hp.eprint.ppl.client.data.email.EmailInfo;
import com.hp.eprint.ppl.client.data.email.EmailPart;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.net.URI;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmailService extends Service {

	/**
	 * Page size; connect sets it to 20 for both protocols.
	 */
	private static int TOTAL_MESSAGES;
	/**
	 * How many of the newest messages have been read so far; processMessages counts back from the
	 * end of the folder by this amount.
	 */
	private static int OFFSET_MESSAGES;
	/**
	 * Index in emailList where the current page's messages are inserted, captured before each
	 * fetch.
	 */
	private static int OFFSET_LIST;
	
	/**
	 * True when the last connectAccount call found the same account already open and did not
	 * reload it.
	 */
	private boolean isCurrentAccount = false;

	private PowerManager.WakeLock wakeLock;
	
	private Store store;
	
	private Folder inbox;
	
	/**
	 * Used by processMessage: time only for messages dated today, short date and time otherwise.
	 */
	private DateFormat mDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    private DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

	private EmailAccount emailAccount;

	/**
	 * Replaced with a fresh list on each new connection and cleared by refresh; holds messages
	 * newest first.
	 */
	private List<EmailInfo> emailList;

    private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Returns the live list, so callers see later pages as they are added.
	 */
	public List<EmailInfo> getEmailList() {
		return emailList;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
        Log.d(Constants.LOG_TAG, "EmailService::onBind");
		return mBinder;
	}
	
	public boolean isCurrentAccount(){
		return isCurrentAccount;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

    /**
     * Lets a client in the same process get the service object directly from onBind.
     */
    public class LocalBinder extends Binder {
    	public EmailService getService() {
            return EmailService.this;
        }
    }
	
	/**
	 * Reconnects only when the account object differs by reference, the inbox is missing or
	 * closed, or the account reports changed settings; otherwise nothing is reloaded and
	 * isCurrentAccount becomes true. Returns false if connect fails or the first page cannot be
	 * read, in which case the account and inbox are cleared.
	 */
	public boolean connectAccount(EmailAccount emailAccountTO) {
		try{
			if(!wakeLock.isHeld()){
				wakeLock.acquire();
			}
						      	      
			if(emailAccount!=emailAccountTO || inbox==null || !inbox.isOpen() || emailAccount.isSettingsChanged()){
				
				emailAccount = emailAccountTO;
				// Clearing the flag here means a later call with the same account takes the reuse
				// path until its settings change again.
				emailAccount.setSettingsChanged(false);
				
				this.emailList = new ArrayList<EmailInfo>();
				
				isCurrentAccount = false;
				
				if(connect()){
					try{
			        	// Reads the newest TOTAL_MESSAGES messages into the new empty list.
			        	processMessages(TOTAL_MESSAGES);
			        } catch (Exception ex){
			        	Log.e(Constants.LOG_TAG, "EmailService::connect - Error while accessing email acount 01. " + ex.getMessage());
			        	emailAccount = null;
			        	inbox = null;
			        	return false;
			        }
				} else {
					return false;
				}
				
			} else {
				isCurrentAccount = true;
			}
			
		} catch (NullPointerException nullEx) {
			Log.e(Constants.LOG_TAG, "EmailService::connect - unplanned nullpointer. " + nullEx.getMessage());
			Log.e(Constants.LOG_TAG,"EmailService::connectAccount return: false");
			return false;

		} finally {
			// Released in finally so every return path, including failures, drops the lock.
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
		}

		return true;
	}
	
	/**
	 * Rereads the inbox from the newest message, keeping at least as many messages as were listed.
	 * For example, with 45 listed and a page of 20, 45 are reread; with 12 listed, 20 are reread.
	 */
	public boolean refresh() {
		try {
			if(!wakeLock.isHeld()){
				wakeLock.acquire();
			}
			
			// A failed connection leaves no inbox and no account to connect again.
			if (inbox == null) {
				return false;
			}
			
			int refreshSize;
			
			if (emailList.size() > TOTAL_MESSAGES) {
				refreshSize = emailList.size();
			} else {
				refreshSize = TOTAL_MESSAGES;
			}
			
			emailList.clear();
			
			try{
				// The old folder is closed before connect builds a new store; a failed close is
				// only logged.
				inbox.close(false);
				
			} catch(MessagingException ex){
				Log.e(Constants.LOG_TAG, "EmailService::refresh - Not able to close imap connection."+ ex.getMessage());
			}
			
			// connect resets OFFSET_MESSAGES to 0, so processMessages starts again from the newest
			// message.
			if(this.connect()){
				try{
		        	processMessages(refreshSize);
		        } catch (Exception ex){
		        	Log.e(Constants.LOG_TAG, "EmailService::refresh - Error while accessing email acount. " + ex.getMessage());
		        	emailAccount = null;
		        	inbox = null;

		        	return false;
		        }
			} else {
				return false;
			}

		} finally {
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
		}

		return true;
	}
	
	/**
	 * Appends the next older page using the offset left by earlier reads. Returns false when the
	 * inbox is not open or the read fails, leaving the account and list as they are.
	 */
	public boolean loadMore() {
		try {
			if(!wakeLock.isHeld()){
				wakeLock.acquire();
			}
			
			try{
				if (!isConnected()) {
					return false;
				}
				
	        	processMessages(TOTAL_MESSAGES);
	        } catch (Exception ex){
	        	Log.e(Constants.LOG_TAG, "EmailService::connect - Error while accessing email acount. 02" + ex.getMessage());
	        	return false;
	        }

		} finally {
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
		}

		return true;
	}
	
	/**
	 * Builds a store URI from the account settings and opens INBOX read-only. Protocol 0 means
	 * POP3 and any other value means IMAP, and the security code adds a suffix to the scheme; for
	 * example, protocol 1 with security 3 gives the scheme imap+tls. On any exception it clears
	 * the account and inbox and returns false.
	 */
	private boolean connect() {
		String protocol;
        if (emailAccount.getProtocol() == 0) {
            protocol = "pop3";
        } else {
            protocol = "imap";
        }
        
        // userName holds the server host, which becomes the URI host.
        String userName = emailAccount.getServer();
        int port = emailAccount.getPort();

        String username = emailAccount.getEmail();
        String password = emailAccount.getPassword();

        int security = emailAccount.getSecurity();
        String securityType = "";
		
        // 0: none, 1: SSL, 2: SSL accepting all certificates, 3: TLS, 4: TLS accepting all certificates
        if(security!=0){
        	if (security == 1) {
                securityType = "+ssl";
            } else if (security == 2) {
                securityType = "+ssl+trustallcerts";
            } else if (security == 3) {
                securityType = "+tls";
            } else if (security == 4) {
                securityType = "+tls+trustallcerts";
            }
        }
        
		try {
			// Login and password form the user-info part, and server and port form the authority;
			// path, query and fragment are left empty.
			URI mURI =new URI(protocol+securityType, username+":"+password, userName, port, null,null,null);
			
			if(protocol.equals("imap")){
				store = ImapStore.newInstance(mURI.toString(),this,null);
				TOTAL_MESSAGES = 20;
			} else {
				store = Pop3Store.newInstance(mURI.toString(),this,null);
				TOTAL_MESSAGES = 20;
			}
			
			// Closes a folder left open by an earlier connection before replacing it.
			if (inbox!=null && inbox.isOpen()) {
				inbox.close(false);
			}
			
			// A new connection starts paging again from the newest message.
			OFFSET_MESSAGES = 0;
			
	        inbox = store.getFolder("INBOX");
	        inbox.open(Folder.OpenMode.READ_ONLY, null);
	        
			} catch (Exception e) {
				Log.e(Constants.LOG_TAG, "EmailService::connect - Error while accessing email acount. 03" + e.getMessage());
					emailAccount = null;
					inbox = null;
				
			return false;
		}

		return true;
	}
	
	/**
	 * Reads up to maxMessages messages older than those already read and inserts them into
	 * emailList, keeping it newest first. Message numbers run from 1 (oldest) to total. Example:
	 * total 50, OFFSET_MESSAGES 20 and maxMessages 20 give start 10, so numbers 11 to 30 are read
	 * and the offset becomes 40.
	 */
	private void processMessages(final int maxMessages) throws MessagingException {		
        int total = inbox.getMessageCount();
        
        Log.d(Constants.LOG_TAG, "EmailService::processMessages - TOTAL:"+ total);
        
        Message[] msgs;
        if(total>0){
        	int start = total - (OFFSET_MESSAGES + maxMessages);
        	// Clamped at 0 so the last page reads down to message 1; for example, total 50, offset
        	// 40 and page 20 read numbers 1 to 10.
        	if(start<0){
        		start= 0;
        	}
        	
        	Log.d(Constants.LOG_TAG, "EmailService::processMessages - READING: "+ (start+1) +" > " + (total - OFFSET_MESSAGES));
			msgs = inbox.getMessages(start + 1, total - OFFSET_MESSAGES, null);
			
			FetchProfile fp = new FetchProfile();
	        // IMAP asks only for envelope and structure here; for POP3 the BODY_SANE item is
	        // requested instead.
	        if(store instanceof ImapStore){
	        	fp.add(FetchProfile.Item.ENVELOPE);
	        	fp.add(FetchProfile.Item.STRUCTURE);
	        }
	        if(store instanceof Pop3Store){
	        	fp.add(FetchProfile.Item.BODY_SANE);
	        }

	        // Every retrieved message of this page is inserted at this same index, so a
	        // later-retrieved message lands before earlier ones and ascending retrieval yields
	        // newest first, after the messages already listed.
	        OFFSET_LIST = emailList.size();
	                
	        inbox.fetch(msgs, fp, new Folder.MessageRetrievalListener() {
				public void messageRetrieved(Message message) {
					Log.d(Constants.LOG_TAG, "EmailService::processMessages - Processed message: ");
					EmailInfo emailInfoTemp = null;
					
					try {
						emailInfoTemp = new EmailInfo(message);
						processMessage(emailInfoTemp);
						emailList.add(OFFSET_LIST, emailInfoTemp);
					}  catch (Exception e) {
						Log.e(Constants.LOG_TAG, "EmailService::processMessages - Error while reading message. " + e.getMessage());
					}
				}
			}, null);
	        
			// Advanced by the number requested, not by how many were added, so skipped messages
			// are not read again.
			OFFSET_MESSAGES = OFFSET_MESSAGES + msgs.length;
		}
	}
	
	/**
	 * For POP3, downloads the full body of one message and returns a new EmailInfo built from it;
	 * IMAP entries are returned unchanged. Returns null if the message could not be processed.
	 */
	public EmailInfo fetchMessage(EmailInfo emailInfo, TransferMonitor progresListener) throws MessagingException {
		Message[] msgs;
		
		if(store instanceof ImapStore){
			return emailInfo;
		}
		
		FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        
        msgs = new Message[1];
        msgs[0] = emailInfo.getMessage();
        
        // Collects the result from the callback, since fetch reports messages through the listener
        // rather than returning them.
        final List<EmailInfo> list = new ArrayList<EmailInfo>();
        
        inbox.fetch(msgs, fp, new Folder.MessageRetrievalListener() {
			public void messageRetrieved(Message message) {
				Log.d(Constants.LOG_TAG, "EmailService.fetchMessage(...).new MessageRetrievalListener() {...}::messageRetrieved");
				EmailInfo emailInfoTemp = null;
				
				try {
					emailInfoTemp = new EmailInfo(message);
					processMessage(emailInfoTemp);
					list.add(emailInfoTemp);
				}  catch (Exception e) {
					Log.e(Constants.LOG_TAG, "EmailService.fetchMessage(...).new MessageRetrievalListener() {...}::messageRetrieved - Error while reading message: " + e.getMessage());
				}
			}
		}, progresListener);
        
		if(list.isEmpty()){
			return null;
		}
		
		return list.get(0);
	}

	/**
	 * Fills in date, sender, recipients, subject and parts. The sent date is preferred over the
	 * received date; if neither is set, the date stays unset.
	 */
	private void processMessage(EmailInfo emailInfoTemp) throws MessagingException {
		Message message = emailInfoTemp.getMessage();
		
		if (message.getSentDate() != null) {
            emailInfoTemp.setDate(Utility.isDateToday(message.getSentDate()) ?
            		mTimeFormat.format(message.getSentDate()) :
            			mDateTimeFormat.format(message.getSentDate()));
        } else if (message.getReceivedDate() != null) {
        	emailInfoTemp.setDate(Utility.isDateToday(message.getReceivedDate()) ?
        			mTimeFormat.format(message.getReceivedDate()) :
        				mDateTimeFormat.format(message.getReceivedDate()));
        }
		
		emailInfoTemp.setFrom(com.android.email.mail.Address.toFriendly(message.getFrom()));
		emailInfoTemp.setTo(com.android.email.mail.Address.toFriendly(message.getRecipients(com.android.email.mail.Message.RecipientType.TO)));
		emailInfoTemp.setSubject(message.getSubject());
		
		ArrayList<Part> inlines = new ArrayList<Part>();
		ArrayList<Part> attachments = new ArrayList<Part>();

        // Splits the MIME tree of the message into inline parts and attachments.
        MimeUtility.collectParts(message, inlines, attachments, null);

        // The body part is always added first, then attachments, then inline parts.
        emailInfoTemp.addPart(extractMessageBodyPart(message));
        
        EmailPart emailPart;
        Part part;
        int i;              
        for (i = 0; i < attachments.size(); i++) {
            part = attachments.get(i);
            emailPart = new EmailPart();
            emailPart.setPart(part);
            emailPart.setShowAsAttachment(true);
            

            emailInfoTemp.addPart(emailPart);
        }
       	
        for (i = 0; i < inlines.size(); i++) {
            part = inlines.get(i);
            emailPart = new EmailPart();
            emailPart.setPart(part);
            emailPart.setShowAsAttachment(false);
            emailInfoTemp.addPart(emailPart);
        }      
	}
	
    /**
     * If neither an HTML nor a plain text part exists, the returned EmailPart holds a null part.
     * It is named with the email_message_body string resource and marked to show as an attachment.
     */
    private EmailPart extractMessageBodyPart(Message message) throws MessagingException {
       //Here we are going to check if there is HTML body available; if there is none, then fallback to
        // text/plain content-type
        String contentType = "text/html";
        Part bodyPart = MimeUtility.findFirstPartByMimeType(message, contentType);

        if (bodyPart == null) {
            contentType = "text/plain";
            bodyPart = MimeUtility.findFirstPartByMimeType(message, contentType);
        }
        
        EmailPart emailPart = new EmailPart();
        emailPart.setInternalName(getResources().getString(R.string.email_message_body));
        emailPart.setPart(bodyPart);
        emailPart.setShowAsAttachment(true);
        
        return emailPart;
    }
	
	/**
	 * More messages remain while the list is shorter than the folder's message count; a read error
	 * counts as no more.
	 */
	public boolean hasMoreMessagesToLoad() {
		try {
			if (inbox.getMessageCount() > emailList.size()) {
				return true;
				
			} else {
				return false;
			}
			
		} catch (MessagingException e) {
			Log.e(Constants.LOG_TAG, "EmailService::hasMoreMessagesToLoad - Error while accessing email acount. " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Reads inbox directly, so it needs a connection to have set inbox first.
	 */
	public boolean isConnected() {
		return inbox.isOpen();
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Each start replaces the wake lock field with a new partial lock, which the other methods
		// acquire and release around network work.
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.hp.eprint.ppl.client.services.EmailService");
   	
        return START_STICKY_COMPATIBILITY;
    }
    
    @Override
	public void onDestroy() {
		// run the super
		super.onDestroy();
		
		// Releases a lock still held, then closes the folder; any failure there, including a
		// missing inbox, is only logged.
		if(wakeLock!=null && wakeLock.isHeld()){
			wakeLock.release();
		}
		
		try{
			inbox.close(false);
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "EmailService::onDestroy - There was an error while closing the folder: " + e.getMessage());
		}
	}
}
