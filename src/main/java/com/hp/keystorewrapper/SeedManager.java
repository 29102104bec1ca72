/*
 * Keeps two random 16-byte values, a seed and a validator, in the platform KeyStore under fixed
 * keys, and chooses the KeyStore wrapper class from the SDK level when an instance is built.
 * getSeed creates and stores both values on first use. Every read first checks isKeyStoreReady,
 * which asks the store whether it is unlocked. getKeyStoreEnableIntent builds the intent a caller
 * can start when the store is not ready.
 */
package com.hp.keystorewrapper;

import android.content.Intent;
import android.os.Build;

import com.solmetro.gd.nick.androidkeystore.android.security.KeyStore;
import com.solmetro.gd.nick.androidkeystore.android.security.KeyStoreJb43;
import com.solmetro.gd.nick.androidkeystore.android.security.KeyStoreKk;
import com.solmetro.gd.nick.androidkeystore.android.security.KeyStoreM;

import java.security.SecureRandom;
import java.util.Arrays;

/*
 * Stores a random seed and a validator in the low level KeyStore,
 * picking the KeyStore implementation that matches the platform version.
 */
public class SeedManager {

	public static final String EPE_SEED_KEY = "EPE_SEED_KEY";
	public static final String EPE_VALIDATOR_KEY = "EPE_VALIDATOR_KEY";

	public static final String OLD_UNLOCK_ACTION = "android.credentials.UNLOCK";
	public static final String UNLOCK_ACTION = "com.android.credentials.UNLOCK";

	private final KeyStore ks;
	private static final boolean IS_JB43 = Build.VERSION.SDK_INT >= 18;
	private static final boolean IS_JB = Build.VERSION.SDK_INT >= 16;
	private static final boolean IS_KK = Build.VERSION.SDK_INT >= 19;
	private static final boolean IS_M = Build.VERSION.SDK_INT > 22;
	private static final boolean IS_P = Build.VERSION.SDK_INT >= 28;

	/**
	 * The SDK checks run from newest to oldest, so the first match wins: 23 and above use
	 * KeyStoreM, 19 to 22 use KeyStoreKk, 18 uses KeyStoreJb43, and anything lower uses the base
	 * KeyStore.
	 */
	SeedManager() {
		if (IS_M) {
			ks = KeyStoreM.getInstance();
		} else if (IS_KK) {
			ks = KeyStoreKk.getInstance();
		} else if (IS_JB43) {
			ks = KeyStoreJb43.getInstance();
		} else {
			ks = KeyStore.getInstance();
		}
	}

	public static SeedManager getInstance() {
		return new SeedManager();
	}

	/**
	 * On SDK 28 and above this returns true without querying the store's state.
	 */
	public boolean isKeyStoreReady() {
		if (IS_P) {
			return true;
		}
		return ks.state() == KeyStore.State.UNLOCKED;
	}

	/**
	 * The result comes only from deleting the seed, because the validator is deleted first and its
	 * outcome is ignored. Returns true when no seed is found, which includes a store that is not
	 * ready.
	 */
	public boolean removeSeed() {
		if (isSeedAlreadyStored()) {
			ks.delete(EPE_VALIDATOR_KEY);
			final boolean result = ks.delete(EPE_SEED_KEY);
			return result;
		}
		return true;
	}

	/**
	 * Lazily creates the pair. This returns null only when no seed was found and storing a new
	 * seed failed.
	 */
	public byte[] getSeed() {
		if ((!isSeedAlreadyStored() && !generateAndStoreSeed())) {
			return null;
		} else {
			return ks.get(EPE_SEED_KEY);
		}
	}

	public byte[] getValidator() {
		if (ks.contains(EPE_VALIDATOR_KEY)) {
			return ks.get(EPE_VALIDATOR_KEY);
		} else {
			return null;
		}
	}

	/**
	 * Returns false unless both a seed and a validator are present. The bytes are then compared by
	 * content, so a null argument never matches a stored value.
	 */
	public boolean testValidator(byte[] validator) {
		if (isSeedAlreadyStored() && ks.contains(EPE_VALIDATOR_KEY)) {
			return Arrays.equals(ks.get(EPE_VALIDATOR_KEY), validator);
		}
		return false;
	}

	public static Intent getKeyStoreEnableIntent() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Fallback for old API
			intent = new Intent(OLD_UNLOCK_ACTION);
		} else {
			intent = new Intent(UNLOCK_ACTION);
		}
		return intent;
	}

	private boolean isSeedAlreadyStored() {
		return isKeyStoreReady() && ks.contains(EPE_SEED_KEY);
	}

	/**
	 * The validator is written before the seed, and only the seed's put result is returned.
	 */
	private boolean generateAndStoreSeed() {
		byte[] seed = createSeed();
		byte[] validator = createSeed();
		// assure that seed and validator are different
		while (Arrays.equals(validator, seed)) {
			validator = createSeed();
		}
		ks.put(EPE_VALIDATOR_KEY, validator);
		return ks.put(EPE_SEED_KEY, seed);
	}

	private byte[] createSeed() {
		SecureRandom sr = new SecureRandom();
		byte[] seed = new byte[16];
		sr.nextBytes(seed);
		return seed;
	}

}
