/*
 * Runs a three-screen flipper (account setup, inbox, one message) on top of a bound EmailService
 * that does the mail work. Every server call runs in a MailTask off the main thread. Connect, load
 * more and refresh use InboxTask, which on success refills the inbox list from the service and
 * moves to the inbox screen. The connect button stays disabled until the service is bound, because
 * the tasks call mService without a check. Opening a message fills two parallel lists of parts and
 * names. Tapping a part copies it to the temp folder and hands the file to Preview.
 */
package com.hp.eprint.ppl.client.activities.email;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hp.eprint.ppl.client.activities.ActivityBase;
import com.hp.eprint.ppl.client.activities.Preview;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.email.EmailAccount;
import com.hp.eprint.ppl.client.data.email.EmailAccountList;
import com.hp.eprint.ppl.client.data.email.EmailInfo;
import com.hp.eprint.ppl.client.data.email.EmailPart;
import com.hp.eprint.ppl.client.services.EmailService;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.eprint.ppl.client.util.Util;
import com.solmetro.gd.apache.android.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * E-mail printing: the user sets up a POP3 or IMAP account (kept in the e-mail account list once the
 * server has taken it), sees its inbox through services.EmailService, loads more messages or refreshes,
 * opens a message and prints its body or an attachment through the preview.
 */
public class EmailDashboard extends ActivityBase {

	// the flipper's screens
	private static final int SETUP = 0;
	private static final int INBOX = 1;
	private static final int MESSAGE = 2;

	/**
	 * Its children must be in SETUP, INBOX, MESSAGE order, because these indexes are used as child
	 * positions and back steps down by one.
	 */
	private ViewFlipper mFlipper;
	private EditText mAddress;
	private EditText mPassword;
	private EditText mServer;
	private EditText mPort;
	private RadioGroup mProtocol;
	private Spinner mSecurity;
	private View mConnect;
	private View mLoadMore;
	private TextView mHeader;
	/**
	 * Refilled as a whole from the service's list after every successful InboxTask, never edited
	 * row by row.
	 */
	private ArrayAdapter<EmailInfo> mInbox;
	/**
	 * Kept in step with mParts by position: name i belongs to part i, and openMessage replaces
	 * both together.
	 */
	private ArrayAdapter<String> mPartNames;
	private List<EmailPart> mParts = new ArrayList<EmailPart>();

	/**
	 * The first stored account, or a new one that joins the stored list only after a connect
	 * succeeds.
	 */
	private EmailAccount mAccount;
	/**
	 * Null until the service is bound and again after it disconnects; only then can connect be
	 * pressed.
	 */
	private EmailService mService;
	/**
	 * Written by InboxTask.work on the background thread and read by its done on the main thread.
	 */
	private boolean mHasMore;

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((EmailService.LocalBinder) binder).getService();
			mConnect.setEnabled(true);
		}

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mConnect.setEnabled(false);
		}
	};

	public EmailDashboard() {
		super(R.layout.email_dashboard, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFlipper = (ViewFlipper) findViewById(R.id.email_flipper);
		mAddress = (EditText) findViewById(R.id.email_address);
		mPassword = (EditText) findViewById(R.id.email_password);
		mServer = (EditText) findViewById(R.id.email_server);
		mPort = (EditText) findViewById(R.id.email_port);
		mProtocol = (RadioGroup) findViewById(R.id.email_protocol);
		mSecurity = (Spinner) findViewById(R.id.email_security);
		mConnect = findViewById(R.id.email_connect);
		mLoadMore = findViewById(R.id.email_load_more);
		mHeader = (TextView) findViewById(R.id.email_message_header);

		EmailAccountList accounts = ApplicationData.getInstance().getEmailAccountList();
		// Only the first stored account is ever shown or edited here.
		mAccount = accounts.size() > 0 ? accounts.get(0) : new EmailAccount();
		mAddress.setText(mAccount.getEmail());
		mPassword.setText(mAccount.getPassword());
		mServer.setText(mAccount.getServer());
		// A stored port of -1 (an empty field) or 0 leaves the field blank.
		if (mAccount.getPort() > 0) {
			mPort.setText(String.valueOf(mAccount.getPort()));
		}
		// Protocol 1 is IMAP; any other value shows POP3.
		mProtocol.check(mAccount.getProtocol() == 1 ? R.id.email_protocol_imap : R.id.email_protocol_pop3);
		// Security is stored as the spinner position, so its meaning follows the order of the
		// spinner entries.
		mSecurity.setSelection(mAccount.getSecurity());

		// onServiceConnected enables the button once mService is set.
		mConnect.setEnabled(false);
		mConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connect();
			}
		});
		mLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// change() is called from work(), so the service call runs off the main thread.
				new InboxTask() {
					boolean change() {
						return mService.loadMore();
					}
				}.execute();
			}
		});
		findViewById(R.id.email_refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new InboxTask() {
					boolean change() {
						return mService.refresh();
					}
				}.execute();
			}
		});

		// Rows use the two-line platform layout, with text1 as the adapter's field. getView
		// overwrites both lines: for example, sender "a@b" with a date shows "a@b", two spaces,
		// then the date; with no date it shows just the sender.
		mInbox = new ArrayAdapter<EmailInfo>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				EmailInfo info = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(
						info.getDate() == null ? info.getFrom() : info.getFrom() + "  " + info.getDate());
				((TextView) row.findViewById(android.R.id.text2)).setText(info.getSubject());
				return row;
			}
		};
		ListView inbox = (ListView) findViewById(R.id.email_inbox);
		inbox.setAdapter(mInbox);
		inbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View row, int position, long id) {
				openMessage(mInbox.getItem(position));
			}
		});

		mPartNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView parts = (ListView) findViewById(R.id.email_parts);
		parts.setAdapter(mPartNames);
		parts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View row, int position, long id) {
				// The row position indexes both parallel lists.
				print(mParts.get(position), mPartNames.getItem(position));
			}
		});

		// BIND_AUTO_CREATE starts the service if needed; onDestroy undoes the binding.
		bindService(new Intent(this, EmailService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// For example, MESSAGE (2) goes back to INBOX (1) and INBOX goes back to SETUP. Only on
		// SETUP does back leave the activity.
		if (mFlipper.getDisplayedChild() > SETUP) {
			mFlipper.setDisplayedChild(mFlipper.getDisplayedChild() - 1);
		} else {
			super.onBackPressed();
		}
	}

	private void connect() {
		// The form is copied into mAccount on the main thread before the task starts, so the
		// background connect reads finished values.
		mAccount.setEmail(mAddress.getText().toString().trim());
		mAccount.setAccountName(Util.getAccountName(mAccount.getEmail()));
		// Unlike the other fields, the password is not trimmed, so its spaces are kept.
		mAccount.setPassword(mPassword.getText().toString());
		mAccount.setServer(mServer.getText().toString().trim());
		String port = mPort.getText().toString().trim();
		// An empty field becomes -1; "993" becomes 993.
		mAccount.setPort(port.length() == 0 ? -1 : Integer.parseInt(port));
		mAccount.setProtocol(mProtocol.getCheckedRadioButtonId() == R.id.email_protocol_imap ? 1 : 0);
		mAccount.setSecurity(mSecurity.getSelectedItemPosition());
		mAccount.setSettingsChanged(true);

		// Connection failures show the connect-specific error instead of the generic one.
		new InboxTask(R.string.email_connect_error) {
			boolean change() {
				return mService.connectAccount(mAccount);
			}

			@Override
			void done() {
				// This runs only after connectAccount returned true, so only accepted accounts are
				// added and persisted. super.done then fills the inbox and shows it.
				ApplicationData appData = ApplicationData.getInstance();
				appData.getEmailAccountList().add(mAccount);
				appData.persist(ApplicationData.PersistenceType.EMAIL_CONFLIST);
				super.done();
			}
		}.execute();
	}

	private void openMessage(final EmailInfo info) {
		new MailTask(R.string.message_generic_error) {
			private EmailInfo mMessage;
			private final List<EmailPart> mPrintable = new ArrayList<EmailPart>();
			private final List<String> mNames = new ArrayList<String>();

			boolean work() throws Exception {
				// A null message makes work return false, so the generic error shows and the
				// screen stays on the inbox.
				mMessage = mService.fetchMessage(info, null);
				if (mMessage == null) {
					return false;
				}
				// the body and the attachments; a message with no text has no body part
				for (EmailPart part : mMessage.getParts()) {
					// Parts without content are skipped. The name is the internal name when there
					// is one (the body), else the part's file name.
					if (part.isShowAsAttachment() && part.getPart() != null) {
						mPrintable.add(part);
						mNames.add(part.getInternalName() != null ? part.getInternalName() : part.getPart().getFileName());
					}
				}
				return true;
			}

			// Runs only when work returned true, so mMessage is never null here.
			void done() {
				mHeader.setText(getString(R.string.email_message_header, mMessage.getFrom(), mMessage.getTo(),
						mMessage.getSubject(), mMessage.getDate()));
				// mParts gets the new list while the adapter is cleared and refilled, keeping the
				// two in the same order.
				mParts = mPrintable;
				mPartNames.clear();
				mPartNames.addAll(mNames);
				mFlipper.setDisplayedChild(MESSAGE);
			}
		}.execute();
	}

	/** Saves the part in the temp folder and opens it in the preview, from which it prints. */
	private void print(final EmailPart part, final String name) {
		new MailTask(R.string.message_generic_error) {
			private File mFile;

			boolean work() throws Exception {
				// getName keeps only the last path segment, so "docs/a.pdf" becomes "a.pdf" and
				// the file lands directly in the temp folder. A file of the same name there is
				// overwritten.
				String fileName = new File(name).getName();
				if (part.getInternalName() != null) {
					// the body, named after its type
					fileName += "text/html".equals(part.getPart().getMimeType()) ? ".html" : ".txt";
				}
				mFile = new File(ApplicationData.getInstance().getTempDir(), fileName);
				InputStream in = part.getPart().getInputStream();
				OutputStream out = new FileOutputStream(mFile);
				// The finally block closes both streams even when the copy throws. The exception
				// still reaches doInBackground, which turns it into the error message.
				try {
					IOUtils.copy(in, out);
				} finally {
					in.close();
					out.close();
				}
				return true;
			}

			void done() {
				// The explicit class sends the file Uri to Preview rather than to whichever app
				// handles ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(mFile));
				intent.setClass(EmailDashboard.this, Preview.class);
				startActivity(intent);
			}
		}.execute();
	}

	/** Mail work off the main thread; done() follows on the main thread when it succeeded, else its error shows. */
	private abstract class MailTask extends AsyncTask<Void, Void, Boolean> {

		private final int mErrorText;

		MailTask(int errorText) {
			mErrorText = errorText;
		}

		abstract boolean work() throws Exception;

		abstract void done();

		@Override
		protected Boolean doInBackground(Void... nothing) {
			try {
				// Any exception from work is logged and counted as failure instead of ending the
				// task.
				return work();
			} catch (Exception e) {
				Log.e(Constants.LOG_TAG, "EmailDashboard::MailTask " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean succeeded) {
			// Runs on the main thread. The value is never null, because doInBackground only
			// returns true or false.
			if (succeeded) {
				done();
			} else {
				// On failure done is skipped, so the current screen and lists stay as they were.
				new UserMessage(getString(mErrorText), EmailDashboard.this, UserMessage.MessageCodePriorityLevel.ERROR);
			}
		}
	}

	/** A change of the inbox, which then shows again, with "load more" while the server has more. */
	private abstract class InboxTask extends MailTask {

		InboxTask() {
			// Load more and refresh use the generic error text.
			this(R.string.message_generic_error);
		}

		InboxTask(int errorText) {
			super(errorText);
		}

		abstract boolean change();

		boolean work() {
			boolean changed = change();
			// The service is asked about more messages only after a successful change. A failed
			// change leaves mHasMore false, and done is not run.
			mHasMore = changed && mService.hasMoreMessagesToLoad();
			return changed;
		}

		void done() {
			// For connect, moving to INBOX is what leaves the setup screen.
			mInbox.clear();
			mInbox.addAll(mService.getEmailList());
			mLoadMore.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
			mFlipper.setDisplayedChild(INBOX);
		}
	}
}
