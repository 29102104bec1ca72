/*
 * A single shared sender. process picks the server for an operation, hands the operation to the
 * network manager with that server's base URL, and returns what was stored on the operation. The
 * server choice lives in the static getServerInfo methods, which OperationBase also uses for its
 * usertag header.
 */
package com.hp.eprint.ppl.client.operations;

import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

/**
 * Sends operations to the server of their account and waits for the answer.
 */
public class OperationProcessor {

    private static final OperationProcessor instance = new OperationProcessor();

    private OperationProcessor() {
    }

    public static OperationProcessor getInstance() {
        return instance;
    }

    /**
     * Runs the operation against its server: the one of its directory, else its own, else the
     * PPL server. Blocks until the answer came.
     *
     * @return the answer, or null when there is no server or no answer came
     */
    public <T extends EnvelopeBase> OperationResult<T> process(OperationBase<T> operation) {
        ServerInfo serverInfo = getServerInfo(operation);
        if (serverInfo == null) {
            // Nothing is sent when no server is known.
            Log.e(Constants.LOG_TAG, "OperationProcessor::process no server for " + operation.getUrl());
            return null;
        }
        ApplicationData.getInstance().getNetworkManager().perform(operation, serverInfo.getBaseURL());
        // Whatever setResponse stored during perform; null when it was not called.
        return operation.getOperationResult();
    }

    /** The account of a directory: its ENTERPRISE server, or the PPL server for the others. */
    public static ServerInfo getServerInfo(Directory directory) {
        // directory must not be null. A null or other type falls to PPL, since
        // equalsIgnoreCase(null) is false; "enterprise" and "Enterprise" both pick the ENTERPRISE
        // server.
        return ApplicationData.getInstance().getServerInfoByType(
                "ENTERPRISE".equalsIgnoreCase(directory.getType()) ? "ENTERPRISE" : "PPL");
    }

    static ServerInfo getServerInfo(OperationBase<?> operation) {
        // A directory on the operation outranks a server set on the operation itself.
        if (operation.getDirectory() != null) {
            return getServerInfo(operation.getDirectory());
        }
        return operation.getServerInfo() != null ? operation.getServerInfo()
                : ApplicationData.getInstance().getServerInfoByType("PPL");
    }
}
