/*
 * Supplies CipherOperation with fingerprint-gated encrypt and decrypt tasks and reports their
 * results to a FingerprintCallback. Each task sets up the Cipher in initCipher and runs it in
 * process. The shared ManagedCipherTask base turns authentication errors into callback events.
 * Tasks are cached in the decryptTask and encryptTask fields, so the caller, IV and data a task
 * uses are those captured by the call that built it.
 */
package com.garrobex.security.mtd.cipher;

import android.hardware.fingerprint.FingerprintManager;

import com.garrobex.security.mtd.keys.AuthCallback;
import com.garrobex.security.mtd.keys.AuthenticatorFactory;
import com.solmetro.gd.ndkproxy.auth.FingerprintCallback;
import com.solmetro.gd.ndkproxy.auth.FingerprintHandler;
import com.solmetro.gd.utils.GDLocalizer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class CipherHandler extends CipherOperation implements FingerprintHandler
{
	/**
	 * Base for both tasks; its overrides are final, so the anonymous subclasses can only supply
	 * initCipher and process.
	 */
	abstract class ManagedCipherTask extends CipherOperation.Callback implements AuthCallback
	{
		ManagedCipherTask(FingerprintCallback parent)
		{
			super(parent);
		}

		@Override
		public final void onError(int errorCode, CharSequence errString)
		{
			super.onError(errorCode, errString);
			// The superclass sees each error first, then the code is routed: a timeout calls
			// onStart, a lockout calls onCancel, a cancel goes to onCancelled, and any other code
			// is passed to onHelp with its text.
			if(errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT)
				getCallback().onStart();
			else if(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT)
				getCallback().onCancel();
			else if(errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
				getCallback().onHelp(errorCode, errString);
			else onCancelled();
		}

		@Override
		public final void onHelp(int helpCode, CharSequence helpString)
		{ super.onHelp(helpCode, helpString); }

		@Override
		public final void onFailed()
		{ super.onFailed(); }

		@Override
		public final void onSuccess(Cipher cipher)
		{ super.onSuccess(cipher); }
	}

	public CipherHandler() throws Exception
	{
		super();
		new AuthenticatorFactory();
		authenticator = AuthenticatorFactory.create();
	}

	/**
	 * Builds the decrypt task; CipherOperation drops the task of an earlier call first.
	 */
	@Override
	protected final Callback getDecryptTask(final FingerprintCallback caller, final byte[] iv, final byte[] data)
	{
		//Create decryption task
		if(decryptTask == null)
			decryptTask = new ManagedCipherTask(caller)
			{
				// Decryption must be given the IV that was stored with the data, since the cipher
				// cannot rebuild it.
				@Override
				protected final void initCipher(Cipher instance, SecretKey key) throws GeneralSecurityException
				{ instance.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv)); }

				// The whole payload is finished in one doFinal, and the plaintext goes straight to
				// caller.onSuccess.
				@Override
				protected final void process(Cipher instance) throws GeneralSecurityException
				{ caller.onSuccess(instance.doFinal(data)); }
			};
		return decryptTask;
	}

	/**
	 * Builds the encrypt task, as getDecryptTask does.
	 */
	@Override
	protected final Callback getEncryptTask(final FingerprintCallback caller, final byte[] bytes)
	{
		//Create encryption task
		if(encryptTask == null)
			encryptTask = new ManagedCipherTask(caller)
			{
				// No IV is passed here, so the cipher supplies one, which is read back after
				// doFinal.
				@Override
				protected final void initCipher(Cipher instance, SecretKey key) throws GeneralSecurityException
				{ instance.init(Cipher.ENCRYPT_MODE, key); }

				@Override
				protected final void process(Cipher instance) throws GeneralSecurityException
				{
					byte[] output = instance.doFinal(bytes), iv = instance.getIV();
					// packData joins the IV and ciphertext into one record; a null result is
					// reported as a failure instead of an enrollment.
					if((output = packData(iv, output)) != null)
						caller.onEnrolled(output);
					else caller.onFailure(new GeneralSecurityException(GDLocalizer.getLocalizedString("Failed to create data")), true);
				}
			};
		return encryptTask;
	}

	@Override
	public final int getBufferSize()
	{
		// 3 * 0x10000 is 196608 bytes.
		return 3 * 0x10000;
	}

	@Override
	public final int getRetryCount()
	{
		return 2;
	}

	@Override
	public final boolean isAvailable()
	{
		// Returns the available field inherited from CipherOperation.
		return available;
	}
}
