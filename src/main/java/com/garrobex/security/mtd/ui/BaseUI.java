package com.garrobex.security.mtd.ui;

import com.garrobex.security.mtd.state.StatusResult;
import com.garrobex.security.mtd.state.UiMessage;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.ui.BBDUIHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.utils.GDLocalizer;

/**
 * Java side of a native UI object addressed through nativeHandle. Buttons and callbacks are
 * forwarded to native code.
 */
public abstract class BaseUI {

	private long 				nativeHandle;
	private UiScreen 		uiType;
	private String				titleKey;
	private String				messageKey;
	private String				helpKey;
	private ViewState			state;
	private StatusResult		chain = null;

	public BaseUI( UiScreen type, long uiData ) {
		this.nativeHandle = uiData;
		this.uiType = type;
		this.state = ViewState.STATE_CREATED;
		// Keys are read once at construction, so getTitle, getMessage and getHelp localize these
		// keys and not any later native values.
		initLocalizedKeys();
	}

	/**
	 * Gets associated native pointer
	 *
	 * @return returns native pointer
	 */
	public final long getNativeHandle() {
		return nativeHandle;
	}

	public final UiScreen getUiType() {
		return uiType;
	}

	/**
	 * Called when a message generated.
	 *
	 */
	public void onMessage( UiMessage message, Object payload ) {
		// Subclasses handle their own messages and pass the rest here. Unknown messages are only
		// logged.
		GDLog.logMessage( 16, "BBDUI.onMessage " + message + "\n" );
		switch ( message ) {
			case MSG_UI_CANCEL:
				cancel();
				break;
			case MSG_UI_OK:
				onOk();
				break;
			case MSG_UI_HELP:
				onHelp();
				break;
			case MSG_UI_BOTTOM_BUTTON:
				onBottomButton();
				break;
			default:
				GDLog.logMessage( 16, "BBDUI.onMessage - wrong message chain\n" );
				break;
		}
	}

	private void initLocalizedKeys() {
		this.titleKey = BBDUIHelper.getTitleKey( this.nativeHandle );
		this.messageKey = BBDUIHelper.getMessageKey( this.nativeHandle );
		this.helpKey = BBDUIHelper.getHelpKey(this.nativeHandle);
	}

	/**
	 * Triggers the change of UI states
	 *
	 * @param state - new state
	 */
	public final void setState( ViewState state )
	{
		// Only the check and the assignment are locked. The callback runs outside the lock, so it
		// can overlap a later state change.
		synchronized ( this ) {
			// Repeating the current state fires no callback.
			if ( state == this.state ) {
				return;
			}
			/* A pause is only honoured when the view is active. */
			if ( state == ViewState.STATE_PAUSED
					&& this.state != ViewState.STATE_ACTIVE ) {
				return;
			}
			this.state = state;
		}
		// STATE_CREATED has no callback.
		switch ( state ) {
			case STATE_PAUSED:
				onPaused();
				break;
			case STATE_ACTIVE:
				onActive();
				break;
			case STATE_DESTROYED:
				onDestroyed();
				break;
		}
	}

	public void setChain( StatusResult chain ) {
		this.chain = chain;
	}

	public final void clearChain() {
		this.chain = null;
	}

	public final StatusResult getChain() {
		return this.chain;
	}


	/**
	 * Called when the view becomes active
	 */
	public void onActive() {
		// Does nothing for default implementation
	}

	/**
	 * Called when UI has notified as paused
	 */
	public void onPaused() {
		// Does nothing for default implementation
	}

	/**
	 * Called when UI is dead.
	 */
	public void onDestroyed() {
		// Does nothing for default implementation
	}

	/**
	 * Should be used for further customization
	 *
	 * @return defines the UI behavior
	 */
	public abstract boolean isModal();

	public boolean isFullScreen() {
		return false;
	}

	public final boolean isButtonEnabled() {
		return BBDUIHelper.isButtonEnabled( this.nativeHandle );
	}

	public final boolean isHelpEnabled() {
		return BBDUIHelper.isHelpEnabled(this.nativeHandle);
	}

	public final boolean isCancelable() {
		return BBDUIHelper.isCancelable(this.nativeHandle);
	}

	public final void onOk() {
		BBDUIHelper.onOk(this.nativeHandle);
	}

	public final void cancel() {
		BBDUIHelper.onCancel(this.nativeHandle);
	}

	private void onBottomButton() {
		BBDUIHelper.onBottomButton(this.nativeHandle);
	}

	protected boolean onHelp() {
		BBDUIHelper.onHelp(this.nativeHandle);
		return true;
	}

	public String getTitle() {
		return GDLocalizer.getLocalizedString(titleKey);
	}

	public String getMessage() {
		return GDLocalizer.getLocalizedString(messageKey);
	}

	public final String getHelp() {
		return GDLocalizer.getLocalizedString(helpKey);
	}
}
