/*
 * Performs the blocking account calls with a print server through OperationProcessor and records
 * the outcome on the given ServerInfo. A new tag is given activation state -1, a tag waiting for
 * its mailed code has 0, and an active tag has 1. userTagRequest either obtains a tag or checks an
 * existing one, and activationCodeRequest moves the account to 0. The fast enrollment path gets an
 * active tag in one call. Only fast enrollment stores the result itself; after the other two the
 * caller must save the server info.
 */
package com.hp.eprint.ppl.client.components;

import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.authentication.Envelope;
import com.hp.eprint.ppl.client.operations.authentication.OperationUserTagActivationRequest;
import com.hp.eprint.ppl.client.operations.authentication.OperationUserTagRequest;
import com.hp.eprint.ppl.client.operations.authentication.OperationUserTagRequestFastEnrollment;
import com.hp.eprint.ppl.client.operations.authentication.OperationUserTagStatusCheck;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.HttpUtil;
import com.hp.eprint.ppl.client.util.Log;

/**
 * The account steps with a print server. A server gives a new user tag in the data of the
 * answer's info; the account is activated with a code mailed to the user, or at once with the
 * enterprise token. Each call blocks and updates the given server info.
 */
public class AuthenticationBase {

    /**
     * The three answer types have the same two values; each method returns its own.
     */
    public enum activationCodeRequestAnswer {
        SUCCESS, ERROR
    }

    public enum userTagRequestAnswer {
        SUCCESS, ERROR
    }

    public enum FastEnrollmentAnswer {
        SUCCESS, ERROR
    }

    /**
     * Makes sure the server has a user tag and reads its state: 1 when active; a tag that waits
     * for its code keeps state 0, a new one gets -1. A tag the server no longer knows is
     * replaced by a new one.
     */
    public userTagRequestAnswer userTagRequest(ServerInfo serverInfo) {
        // A null or empty tag means none exists yet, so a new one is requested instead of checked.
        if (serverInfo.getUserTag() == null || serverInfo.getUserTag().length() == 0) {
            OperationResult<Envelope> result = OperationProcessor.getInstance().process(new OperationUserTagRequest(serverInfo));
            // A null result, any code but 200, or an answer without data gives ERROR and leaves
            // serverInfo unchanged.
            if (result == null || result.getHttpCode() != 200 || !HttpUtil.containsData(result)) {
                Log.e(Constants.LOG_TAG, "AuthenticationBase::userTagRequest no user tag");
                return userTagRequestAnswer.ERROR;
            }
            // The tag is the data of the answer's header, general, info element.
            serverInfo.setUserTag(result.getEnvelope().getHeader().getGeneral().getInfo().getData());
            serverInfo.setActivationStatus(-1);
            return userTagRequestAnswer.SUCCESS;
        }

        // For an existing tag the status check decides: 200 makes it active (1), 401 means not
        // active, 403 means the server rejects the tag, and any other code is an error.
        OperationResult<Envelope> result = OperationProcessor.getInstance().process(new OperationUserTagStatusCheck(serverInfo));
        if (result == null) {
            return userTagRequestAnswer.ERROR;
        } else if (result.getHttpCode() == 200) {
            serverInfo.setActivationStatus(1);
        } else if (result.getHttpCode() == 401) {
            // State 0 is kept, because a code was already requested and the account is still
            // waiting for it. 1 or -1 becomes -1.
            if (serverInfo.getActivationStatus() != 0) {
                serverInfo.setActivationStatus(-1);
            }
        } else if (result.getHttpCode() == 403) {
            // The account is reset and the same method runs again on the reset info.
            serverInfo.resetAccount();
            return userTagRequest(serverInfo);
        } else {
            // Other codes give ERROR without touching the activation state.
            return userTagRequestAnswer.ERROR;
        }
        return userTagRequestAnswer.SUCCESS;
    }

    /** Has the server mail an activation code to the user's address; the account then waits for it. */
    public activationCodeRequestAnswer activationCodeRequest(ServerInfo serverInfo) {
        OperationResult<Envelope> result = OperationProcessor.getInstance().process(
                new OperationUserTagActivationRequest(serverInfo, serverInfo.getUserEmail()));
        // Only 200 counts; anything else leaves the activation state as it was.
        if (result == null || result.getHttpCode() != 200) {
            return activationCodeRequestAnswer.ERROR;
        }
        // 0 is the waiting state that userTagRequest keeps on a 401.
        serverInfo.setActivationStatus(0);
        return activationCodeRequestAnswer.SUCCESS;
    }

    /** Enrols the user with the token of the enterprise policy; the account is active at once and stored. */
    public FastEnrollmentAnswer userTagRequestFastEnrollment(ServerInfo serverInfo) {
        OperationResult<Envelope> result = OperationProcessor.getInstance().process(
                new OperationUserTagRequestFastEnrollment(serverInfo));
        if (result == null || result.getHttpCode() != 200 || !HttpUtil.containsData(result)) {
            return FastEnrollmentAnswer.ERROR;
        }
        // Same tag path as userTagRequest, but here the account is stored and the settings
        // persisted in the same call.
        serverInfo.setUserTag(result.getEnvelope().getHeader().getGeneral().getInfo().getData());
        serverInfo.setActivationStatus(1);
        ApplicationData.getInstance().updateServerInfo(serverInfo);
        ApplicationData.getInstance().persist(ApplicationData.PersistenceType.SETTINGS);
        return FastEnrollmentAnswer.SUCCESS;
    }
}
