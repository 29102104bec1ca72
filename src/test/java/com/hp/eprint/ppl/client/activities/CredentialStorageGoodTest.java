/*
 * Checks both answers of the CredentialStorageGood prompt. OK starts an activity for result with
 * SeedManager's unlock action. Returning RESULT_OK to it makes the prompt finish with RESULT_OK
 * and leaves SeedManager with a ready key store and a 16-byte seed. Cancel makes a second prompt
 * finish with RESULT_CANCELED.
 */
package com.hp.eprint.ppl.client.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.common.R;
import com.hp.keystorewrapper.SeedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A16: the key store prompt the Dashboard opens turns the key store on; the seed is then there to read. */
@RunWith(RobolectricTestRunner.class)
public class CredentialStorageGoodTest {

    @Test
    public void thePromptEnablesTheKeyStoreAndTheSeedIsKept() {
        CredentialStorageGood prompt = Screens.open(CredentialStorageGood.class, null).get();
        prompt.findViewById(R.id.ok_button).performClick();
        // The unlock request is taken off the queue, and receiveResult feeds it back to the prompt
        // as if the unlock screen had returned OK.
        ShadowActivity.IntentForResult unlock = shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(SeedManager.UNLOCK_ACTION, unlock.intent.getAction());
        shadowOf(prompt).receiveResult(unlock.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertTrue(prompt.isFinishing());

        // These checks read the SeedManager singleton, so they see the state the OK path left
        // behind.
        assertTrue(SeedManager.getInstance().isKeyStoreReady());
        assertEquals(16, SeedManager.getInstance().getSeed().length);

        // A new prompt is opened for the cancel path; the key store enabled above stays as it is.
        prompt = Screens.open(CredentialStorageGood.class, null).get();
        prompt.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
        assertTrue(prompt.isFinishing());
    }
}
