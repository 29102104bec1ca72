/*
 * Drives fingerprint authentication through the platform BiometricPrompt and turns its failures
 * into retry-or-cancel dialogs. A caller first sets the config, the controlling UI and one
 * setCallback overload. Then start builds the prompt and hands it, with the activity, to the
 * PromptAuthenticator held by GDFingerprintAuthenticationManager. isAvailable starts the
 * FingerprintConfig with the delegating listener, which feeds results to the consumer's callback
 * and failures back into the on* handlers here. Each handler stops the config after a short delay,
 * shows a DialogPresenter dialog whose retry button calls isAvailable again, and posts cancel or
 * state messages to the UI through StateDispatcher; pause detaches the callbacks, the UI and the
 * prompt.
 */
package com.garrobex.security.mtd.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Handler;
import android.view.View;

import com.garrobex.security.mtd.biometricui.CancelButtonListener;
import com.garrobex.security.mtd.biometricui.DelegatingAuthBytesListener;
import com.garrobex.security.mtd.biometricui.DelegatingAuthListener;
import com.garrobex.security.mtd.biometricui.DelegatingByteListener;
import com.garrobex.security.mtd.keys.PromptAuthenticator;
import com.garrobex.security.mtd.biometrics.BiometricPromptProvider;
import com.garrobex.security.mtd.biometrics.PromptConfig;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.utils.GDLocalizer;

import java.security.GeneralSecurityException;

/**
 * Fingerprint UI based on BiometricPrompt. Errors are shown in dialogs and reported
 * to the UI set with {@link #setErrorListener(BaseUI)}.
 */
public final class BiometricAuthController implements FingerprintConfig.Listener, FingerprintUi {

  /**
   * Set by setErrorListener and cleared by pause. createPrompt reads its UI type without a null
   * check, so it must be set before start, while the failure handlers check it and fall back to
   * the USE PASSWORD label.
   */
  private BaseUI mode; // The controlling UI
    
  /** The current config. */
  private FingerprintConfig dialog;

  /** The consumer's callback */
  private DelegatingAuthListener authListener;
  
  /** Shows the error dialogs. */
  private DialogPresenter dialogPresenter = new DialogPresenter();

  /** The prompt built by createPrompt. */
  private BiometricPrompt biometricPrompt;

  /**
   * Builds the biometric prompt from the dialog configuration
   * 
   * @param context    context the prompt is created for
   * @param dialog     class storing UI strings and methods to retrieve them
   */
  private void createPrompt(Context context, FingerprintDialogConfig dialog) {
    // Get text for the dialog, localized if needed
    String title;
    String message;
    String cancelTxt;
    
    // The title, message and primary text of the given config are each localized, and the primary
    // text becomes the prompt's cancel button label.
    title = GDLocalizer.getLocalizedString(dialog.getTitle());
    message = GDLocalizer.getLocalizedString(dialog.getMessage());
    cancelTxt = GDLocalizer.getLocalizedString(dialog.getPrimaryText());

    
    // Create the prompt configuration
    PromptConfig config = new PromptConfig(title,
          message,
          cancelTxt,
          new CancelButtonListener(mode.getUiType()));
    

    // The provider singleton builds the prompt from the PromptConfig, and the result is kept so
    // that start can pass this same prompt to the authenticator.
    biometricPrompt = BiometricPromptProvider.getInstance().getPrompt().getPrompt(context, config);
    
  }
  
  @Override
  public void start(Activity activity, FingerprintDialogConfig dialog) {
      // The prompt is built before the authenticator is fetched, so setPrompt below receives this
      // call's prompt. The cast throws ClassCastException if the configured authenticator is of
      // another type.
      createPrompt(activity, dialog);
      PromptAuthenticator authenticator = (PromptAuthenticator) GDFingerprintAuthenticationManager.getInstance()
              .getConfiguration().getAuthenticator();
      authenticator.setContext(activity);
      authenticator.setPrompt(biometricPrompt);
      // Dismissing before showing closes any earlier showing of this presenter before it appears
      // for the new activity.
      dialogPresenter.dismiss();
      dialogPresenter.show(activity);
  }

  @Override
  public void setErrorListener(BaseUI ui) {
      this.mode = ui;
  }
  
  @Override
  public boolean canStart(Context context, FingerprintDialogConfig config) {
      // stop() calls the config without a null check, so setConfig must come first. The old
      // presenter is replaced without being dismissed. prepare casts the context to Activity and
      // throws for a non-activity context, and the method returns true in every other case.
      stop();
      dialogPresenter = new DialogPresenter();
      dialogPresenter.prepare((Activity)context, config);
      dialogPresenter.show();
      
      return true;
  }
  
  @Override
  public boolean isAvailable() {
      // The config reports to the listener built by setCallback; on success, resume dismisses the
      // presenter so that a failure dialog closes once authentication restarts.
      final boolean available = dialog.start(authListener);
      if (available)
          resume();
      
      return available;
  }
  
  @Override
  public boolean isRunning() {
      return dialogPresenter.isShowing();
  }
  
  @Override
  public void stop() {
      // Throws if setConfig has not been called.
      dialog.stop();
  }
  
  @Override
  public void resume() {
      dialogPresenter.dismiss();
  }
  
  @Override
  public void release() {
      dialog.stop();
      resume();
  }
  
  /**
   * The primary callback for handling authentication failure
   * 
   */
  @Override
  public void onAuthError(int errorCode, CharSequence errString) {

    // This runs for every error code, including the ignored ones, so the config stops about 100 ms
    // later even when no dialog follows.
    dismissDelayed();
    switch (errorCode) {
    
    case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
        // Ignored
        break;
    case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE:
        // Ignored
        break;
        
    // Only a user cancel is forwarded as MSG_UI_CANCEL; each of the negative codes below gets its
    // own state message.
    case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
        StateDispatcher.sendMessage(mode, UiMessage.MSG_UI_CANCEL);
        break;
        
    case -1:
        // Biometry type not allowed
        StateDispatcher.sendMessage(mode, UiMessage.MSG_BIOMETRY_TYPE_NOT_ALLOWED);
        break;
        
    case -2:
        // Biometry type not supported
        StateDispatcher.sendMessage(mode, UiMessage.MSG_BIOMETRY_TYPE_NOT_SUPPORTED);
        break;
        
    default:
        // Other errors: show a dialog that lets the user retry or cancel
        if (errString == null) {
            // A null error string gets a fixed text, so toString below and the dialog body always
            // have a value.
            errString = "Internal error: Retry or restart";
        }
        
        // The cancel label is CANCEL on the fingerprint activation screen and USE PASSWORD
        // otherwise, including after pause has cleared mode.
        String cancel = mode != null && mode.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
            "CANCEL" : "USE PASSWORD";
            
        FingerprintDialogConfig dlg = new FingerprintDialogConfig("Authentication Failed",
                errString.toString(), cancel, "RETRY");
        
            
        dlg.setPrimaryListener(new View.OnClickListener() {
           @Override public void onClick(View v) {
                StateDispatcher.sendMessage(mode, UiMessage.MSG_UI_CANCEL);
           }
        });
                  
        // Retry dismisses this dialog and restarts the config; if isAvailable returns false, no
        // further dialog is shown.
        dlg.setSecondaryListener(new View.OnClickListener() {
             public void onClick(View v) {
                  resume();
                  isAvailable();
             }
        });
    
        dialogPresenter.setConfig(dlg);
        // The title is localized, but the error string is shown as received.
        dialogPresenter.setText(GDLocalizer.getLocalizedString("Authentication Failed"),
                                errString.toString());                
        dialogPresenter.show();
    }
    
  }

  @Override
  public void onStop() {
      // Nothing to do
  }

  @Override
  public void onHelpMessage(int helpCode, CharSequence helpString) {
    // Not used
  }

  @Override
  public void onCryptoFailure(GeneralSecurityException ex, boolean timedout) {
    dismissDelayed();
    String message;
    
    // A retry button is only offered in the timedout case
    if (timedout) {
        message = "Internal error: Retry or restart";
    } else {
        message = "Fingerprint authentication failed";
    }
      
    String cancel = mode != null && mode.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
      "CANCEL" : "USE PASSWORD";
      
     FingerprintDialogConfig dlg = new FingerprintDialogConfig("Crypto Failure",
             message, cancel, null);
      
     dlg.setPrimaryListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
              StateDispatcher.sendMessage(mode, UiMessage.MSG_UI_CANCEL);
         }
     }); 
        
     // When timedout is false, the secondary text passed above stays null and no secondary
     // listener is attached.
     if (timedout) {
         dlg.setCancelText("RETRY");
         dlg.setSecondaryListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                  resume();
                  isAvailable();
             }
         });
     }      
     
     dialogPresenter.setConfig(dlg);
     // Unlike onAuthError, the body text here is also passed through the localizer.
     dialogPresenter.setText(GDLocalizer.getLocalizedString("Crypto Failure"),
                             GDLocalizer.getLocalizedString(message)); 
     dialogPresenter.show();
     
  }

  @Override
  public void onLockout() {
    dismissDelayed();  
    String cancel = mode != null && mode.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
        "CANCEL" : "USE PASSWORD";
        
    
    FingerprintDialogConfig dlg = new FingerprintDialogConfig("Authentication Failed",
            "Fingerprint is not recognized too many times", cancel, "RETRY");
        
    // Retry calls isAvailable without resume first; isAvailable dismisses this dialog itself, but
    // only when the config starts again.
    dlg.setSecondaryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAvailable();
        }
    });
    
    dlg.setPrimaryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
              StateDispatcher.sendMessage(mode, UiMessage.MSG_UI_CANCEL);
        }
    });
        
    dialogPresenter.setConfig(dlg);
    dialogPresenter.show();

  }

  
  @Override
  public void onTimeout() {
    dismissDelayed();

    String cancel = mode != null && mode.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
            "CANCEL" : "USE PASSWORD";
    
    FingerprintDialogConfig dlg = new FingerprintDialogConfig("Authentication Timed Out",
            "Fingerprint time out dialog message", cancel, "RETRY");

    dlg.setPrimaryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
              StateDispatcher.sendMessage(mode, UiMessage.MSG_UI_CANCEL);
        }
    });
        
    dlg.setSecondaryListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A failed restart is not silent here: the UI is asked to show the fingerprint dialog
            // again. On success, isAvailable's resume dismisses this dialog.
            if (!isAvailable()) {
                StateDispatcher.sendMessage(mode, UiMessage.MSG_SHOW_FINGERPRINT_DIALOG);
            }
         }
    });
    

    dialogPresenter.setConfig(dlg);
    dialogPresenter.setText(GDLocalizer.getLocalizedString("Authentication Timed Out"),
                            GDLocalizer.getLocalizedString("Fingerprint time out dialog message"));
    dialogPresenter.show();
  }

  private void dismissDelayed() {
      // Stops the config after a short delay
      new Handler().postDelayed(new Runnable() {
          public void run() {
              dialog.stop();
        }
      }, 100);
  }
  
  @Override
  public void setCallback(FingerprintCallbackHolder.FingerprintCallback listener) {
      // The listener gets two delegates: this controller, whose on* handlers it feeds, and the
      // consumer's callback. It must be set before isAvailable, which passes it to the config.
      authListener = new DelegatingAuthBytesListener();
      authListener.setDelegate(this);
      ((DelegatingAuthBytesListener)authListener).setDelegate(listener);
  }
  
  @Override
  public void setCallback(final FingerprintListenerHolder.FingerprintListener listener) {
      // Same wiring for the byte-based listener type. Calling either overload replaces the earlier
      // listener without detaching it.
      authListener = new DelegatingByteListener();
      authListener.setDelegate(this);
      ((DelegatingByteListener)authListener).setDelegate(listener);
  } 
  
  @Override
  public void pause() {
      if (authListener != null) {
          // Casting null to the callback type selects the matching setDelegate overload, which a
          // bare null argument could not do.
          if (authListener instanceof DelegatingAuthBytesListener) {
              ((DelegatingAuthBytesListener)authListener).setDelegate((FingerprintCallbackHolder.FingerprintCallback)null);
          }
          if (authListener instanceof DelegatingByteListener) {
              ((DelegatingByteListener)authListener).setDelegate((FingerprintListenerHolder.FingerprintListener)null);
          }
          authListener.setDelegate(null);
      }
      // With mode null, later dialogs use the USE PASSWORD label and messages reach
      // StateDispatcher with a null UI; createPrompt throws until setErrorListener is called
      // again.
      mode = null;
      // The shared authenticator drops the activity and the prompt, so it no longer refers to them
      // after pause.
      PromptAuthenticator authenticator = (PromptAuthenticator) GDFingerprintAuthenticationManager.getInstance()
              .getConfiguration().getAuthenticator();
      authenticator.setContext(null);
      authenticator.setPrompt(null);
      
  }
  
  @Override
  public void setConfig(FingerprintConfig config) {
      this.dialog = config;
  }
}
