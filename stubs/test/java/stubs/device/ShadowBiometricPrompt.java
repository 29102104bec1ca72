/*
 * Shadows BiometricPrompt without any dialog: authenticate only records the latest prompt as the
 * one shown, and tests then call touch or pressNegativeButton, which post the callbacks on the
 * prompt's own executors.
 */
package stubs.device;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

/**
 * Stand-in for the device's fingerprint sensor and the system's biometric prompt: the prompt an
 * application shows waits here until a test touches the sensor or presses the prompt's negative
 * button. A recognized finger hands back the prompt's crypto object, as the device does once the
 * key is unlocked.
 */
@Implements(BiometricPrompt.class)
public class ShadowBiometricPrompt {

    private static ShadowBiometricPrompt shown;

    @RealObject
    private BiometricPrompt prompt;
    private BiometricPrompt.CryptoObject crypto;
    private Executor executor;
    private BiometricPrompt.AuthenticationCallback callback;

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                final BiometricPrompt.AuthenticationCallback callback) {
        // Unlike the platform's authenticate, which throws IllegalArgumentException for a null
        // crypto object, signal, executor or callback, this stub checks none of them.
        this.crypto = crypto;
        this.executor = executor;
        this.callback = callback;
        shown = this;
        cancel.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (shown == ShadowBiometricPrompt.this) {
                    shown = null;
                    deliver(BiometricPrompt.BIOMETRIC_ERROR_CANCELED);
                }
            }
        });
    }

    /**
     * The title of the prompt shown, or null.
     */
    public static CharSequence shownTitle() {
        return shown != null ? shown.prompt.getTitle() : null;
    }

    /**
     * A finger on the sensor: an enrolled one ends the prompt with success, another is refused
     * and the prompt waits on.
     */
    public static void touch(boolean enrolled) {
        final ShadowBiometricPrompt session = shown;
        if (!enrolled) {
            session.executor.execute(new Runnable() {
                @Override
                public void run() {
                    session.callback.onAuthenticationFailed();
                }
            });
            return;
        }
        shown = null;
        final BiometricPrompt.AuthenticationResult result = new BiometricPrompt.AuthenticationResult(
                session.crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
        session.executor.execute(new Runnable() {
            @Override
            public void run() {
                session.callback.onAuthenticationSucceeded(result);
            }
        });
    }

    /**
     * The prompt's negative button: the prompt closes and its listener hears the click.
     */
    public static void pressNegativeButton() {
        ShadowBiometricPrompt session = shown;
        shown = null;
        Object button = ReflectionHelpers.getField(session.prompt, "mNegativeButtonInfo");
        final DialogInterface.OnClickListener listener = ReflectionHelpers.getField(button, "listener");
        ((Executor) ReflectionHelpers.getField(button, "executor")).execute(new Runnable() {
            @Override
            public void run() {
                listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    private void deliver(final int error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onAuthenticationError(error, "Fingerprint operation canceled.");
            }
        });
    }
}
