/*
 * Drives fingerprint authentication through a FingerprintController, using FingerprintManager
 * error codes, and turns failures into retry-or-cancel dialogs. start creates a new controller for
 * the activity, gives the activity to the LegacyAuthenticator and replaces the DialogPresenter.
 * isAvailable starts the controller's authentication and then the FingerprintConfig with the
 * delegating listener from setCallback, and rolls both back if the config refuses. Each failure
 * handler stops the config and cancels the controller at once, then shows a dialog whose cancel
 * button posts MSG_UI_CANCEL and whose retry button restarts through isAvailable. setConfig,
 * setErrorListener and setCallback are expected before start and isAvailable.
 */
package com.garrobex.security.mtd.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.garrobex.security.mtd.biometricui.DelegatingAuthBytesListener;
import com.garrobex.security.mtd.biometricui.DelegatingAuthListener;
import com.garrobex.security.mtd.biometricui.DelegatingByteListener;
import com.garrobex.security.mtd.keys.LegacyAuthenticator;
import com.garrobex.security.mtd.state.UiMessage;
import com.garrobex.security.mtd.state.StateDispatcher;
import com.garrobex.security.mtd.ui.BaseUI;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.utils.GDLocalizer;

import java.security.GeneralSecurityException;

/**
 * Fingerprint UI based on a FingerprintController. Errors are shown in dialogs and reported
 * to the UI set with {@link #setErrorListener(BaseUI)}.
 */
public final class LegacyFingerprintController implements FingerprintConfig.Listener, FingerprintUi {

  /**
   * Set by setErrorListener and not cleared here, even by pause; the handlers null-check it only
   * when choosing the cancel label.
   */
  private BaseUI ui;
    
  /** The current config. */
  private FingerprintConfig dialog;

  /** The consumer's callback */
  private DelegatingAuthListener authenticator;
 
  /** The legacy controller for manual fingerprint operations */
  private FingerprintController fingerprintController;
  
  /** Shows the error dialogs. */
  private DialogPresenter dialogPresenter;

  @Override
  public void start(Activity activity,FingerprintDialogConfig dialog) {
      // A controller from an earlier start has its authentication cancelled before it is replaced.
      if (fingerprintController != null) {
          fingerprintController.cancelAuthentication();
      }
      fingerprintController = new FingerprintController(activity);
      fingerprintController.setDialogConfig(dialog);
      // A null authenticator is tolerated, but an authenticator of another type still throws on
      // the cast.
      LegacyAuthenticator authenticator = (LegacyAuthenticator)GDFingerprintAuthenticationManager.getInstance().getConfiguration().getAuthenticator();
      if(null!=authenticator)
        authenticator.setContext(activity);
      // resetPresenter closes the old dialog before a new presenter is shown for this activity.
      resetPresenter();
      dialogPresenter.show(activity);
  }
    
  @Override
  public void setErrorListener(BaseUI ui) {
      this.ui = ui;
  }
  
  @Override
  public boolean canStart(Context context, FingerprintDialogConfig config) {
      // stop is null-safe here. prepare casts the context to Activity, and the method always
      // returns true.
      stop();
      resetPresenter();
      dialogPresenter.prepare((Activity)context, config);
      dialogPresenter.show();
      
      return true;
  }
  
  /**
   * Dismissing before replacing keeps the old presenter's dialog from staying on screen with
   * nothing left to close it.
   */
  private void resetPresenter() {
    if (dialogPresenter != null) {
        dialogPresenter.dismiss();
    }
    dialogPresenter = new DialogPresenter();
  }
  
  @Override
  public boolean isAvailable() {
      // Each call creates a cancel listener that reads the current ui field when clicked.
      View.OnClickListener cancer = new View.OnClickListener() {
          public void onClick(View v) {
              StateDispatcher.sendMessage(ui, UiMessage.MSG_UI_CANCEL);
          }
      };
      
      // This needs start to have created the controller. The controller starts before the config;
      // if the config refuses, both are undone and false is returned. Success does not dismiss the
      // presenter, which is why the retry buttons call resume first.
      fingerprintController.startAuthentication(cancer);
      
      boolean available = dialog.start(authenticator);
      if (!available) {
          fingerprintController.cancelAuthentication();
          dialog.stop();
      }
      
      return available;
  }
  
  @Override
  public boolean isRunning() {
      return dialogPresenter.isShowing();
  }
  
  @Override
  public void stop() {
      // Each part is null-checked, and the controller is stopped with stopAuthentication rather
      // than the cancelAuthentication used on errors.
      if (dialog != null) dialog.stop();
      if (fingerprintController != null) fingerprintController.stopAuthentication();
  }
  
  @Override
  public void resume() {
      dialogPresenter.dismiss();
  }
  
  @Override
  public void release() {
     dialog.stop();
     // The controller's UI stays up and shows a localized recognized message; the presenter is not
     // dismissed.
     fingerprintController.showMessage(GDLocalizer.getLocalizedString("Fingerprint recognized"));
  }
  
  /**
   * The primary callback for handling authentication failure
   * 
   */
  @Override
  public void onAuthError(int errorCode, CharSequence errString) {
    // The config stops at once, not after a delay, and before the switch, so ignored codes also
    // end the session.
    dialog.stop();
    fingerprintController.cancelAuthentication();
    
    switch (errorCode) {
      case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
          // Ignored
          break;
            
      case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
          // Ignored
          break;
          
      // There is no user-cancel case here, so that code reaches the default dialog.
      case -1:
          // Ignored
          break;
      default:
          // Other errors: show a dialog that lets the user retry or cancel
          String cancel = ui != null && ui.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
            "CANCEL" : "USE PASSWORD";
            
          // The error string is used as given, without localization.
          FingerprintDialogConfig dlg = new FingerprintDialogConfig("Authentication Failed",
                  errString.toString(), cancel, "RETRY");
              
          dlg.setPrimaryListener(new View.OnClickListener() {
                 @Override public void onClick(View v) {
                      StateDispatcher.sendMessage(ui, UiMessage.MSG_UI_CANCEL); 
                 }
          });
            
          dlg.setSecondaryListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                    resume();
                    isAvailable();
              }
          });
          
          dialogPresenter.setConfig(dlg);
          dialogPresenter.setText(GDLocalizer.getLocalizedString("Authentication Failed"),
                                  errString.toString());
          dialogPresenter.show();
     }
  }

  @Override
  public void onStop() {
      // A finger that was not recognized is shown for a moment in the dialog.
      fingerprintController.showNotRecognized();
  }

  @Override
  public void onHelpMessage(int helpCode, CharSequence helpString) {
      // Sensor help text is passed to showError, and the config keeps running.
      fingerprintController.showError(helpString);  
  }

  @Override
  public void onCryptoFailure(GeneralSecurityException ex, boolean timedout) {
    dialog.stop();
    String message;
    
    // A retry button is only offered in the timedout case
    if (timedout) {
        message = "Internal error: Retry or restart";;
    } else {
        message = "Fingerprint authentication failed";
    }
      
    fingerprintController.cancelAuthentication();
    
    String cancel = ui != null && ui.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
      "CANCEL" : "USE PASSWORD";
      
     FingerprintDialogConfig dlg = new FingerprintDialogConfig("Crypto Failure",
             message, cancel, null);
      
     dlg.setPrimaryListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
              StateDispatcher.sendMessage(ui, UiMessage.MSG_UI_CANCEL);
         }
     }); 
        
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
     // Both the title and the chosen message are localized.
     dialogPresenter.setText(GDLocalizer.getLocalizedString("Crypto Failure"),
                             GDLocalizer.getLocalizedString(message)); 
     dialogPresenter.show();
  }

  @Override
  public void onLockout() {
    dialog.stop();
    fingerprintController.cancelAuthentication();
    String cancel = ui != null && ui.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
        "CANCEL" : "USE PASSWORD";
        
    
    FingerprintDialogConfig dlg = new FingerprintDialogConfig("Authentication Failed",
            "Fingerprint is not recognized too many times", cancel, "RETRY");
        
    dlg.setSecondaryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry dismisses the presenter directly, with the same effect as resume, before
            // restarting.
            dialogPresenter.dismiss();
            isAvailable();
        }
    });
    
    dlg.setPrimaryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
               StateDispatcher.sendMessage(ui, UiMessage.MSG_UI_CANCEL);
        }
    });
        
    dialogPresenter.setConfig(dlg);
    dialogPresenter.show();

  }

  
  @Override
  public void onTimeout() {
    dialog.stop();
    fingerprintController.cancelAuthentication();

    String cancel = ui != null && ui.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ?
            "CANCEL" : "USE PASSWORD";
    
    FingerprintDialogConfig dlg = new FingerprintDialogConfig("Authentication Timed Out",
            "Fingerprint time out dialog message", cancel, "RETRY");

    dlg.setPrimaryListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StateDispatcher.sendMessage(ui, UiMessage.MSG_UI_CANCEL);
        }
    });
        
    dlg.setSecondaryListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
              // If isAvailable returns false, nothing more is shown.
              resume();
              isAvailable();
         }
    });
    
    dialogPresenter.setConfig(dlg);
    dialogPresenter.setText(GDLocalizer.getLocalizedString("Authentication Timed Out"),
                            GDLocalizer.getLocalizedString("Fingerprint time out dialog message"));
    dialogPresenter.show();
  }

  @Override
  public void setCallback(FingerprintCallbackHolder.FingerprintCallback listener) {
      // The listener gets this controller for its on* handlers and the consumer's callback;
      // isAvailable then passes it to the config.
      authenticator = new DelegatingAuthBytesListener();
      authenticator.setDelegate(this);
      ((DelegatingAuthBytesListener)authenticator).setDelegate(listener);
  }
  
  @Override
  public void setCallback(final FingerprintListenerHolder.FingerprintListener listener) {
     authenticator = new DelegatingByteListener();
     authenticator.setDelegate(this);
     ((DelegatingByteListener)authenticator).setDelegate(listener);
  }
  
  @Override
  public void pause() {
      if (authenticator != null) {
        // Only the base-type setDelegate(null) is called. ui, the controller and the
        // authenticator's context all stay set.
        authenticator.setDelegate(null);
      }
  }
  
  @Override
  public void setConfig(FingerprintConfig config) {
      // Must be called before isAvailable, release and the failure handlers, which all use the
      // config without a null check.
      this.dialog = config;
  }
}
