/*
 * Exercises AuthenticationBase against a local PrintServer stub. Each test builds an app whose PPL
 * entry points at the stub, calls a request method and reads the outcome in two places: from the
 * returned answer enum and from the ServerInfo that the method updates in place. setUp must run
 * first, because the ServerInfo comes from the app built for that server. tearDown waits for
 * background work before it stops the stub, so work a test started has finished before the stub
 * goes away.
 */
package com.hp.eprint.ppl.client.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import stubs.ppl.PrintServer;

/** The rules under activation: a forgotten user tag, an unreachable server, enterprise enrolment by token. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationBaseTest {

    private PrintServer server;
    private GoodApplicationData app;
    private ServerInfo ppl;
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own
     * AuthenticationBase.
     */
    private final AuthenticationBase authentication = new AuthenticationBase();

    @Before
    public void setUp() throws Exception {
        server = PrintServer.start();
        app = PrintServerSetup.appWithPplServer(server);
        ppl = app.getServerInfoByType("PPL");
    }

    @After
    public void tearDown() throws InterruptedException {
        PrintServerSetup.awaitBackgroundWork();
        server.stop();
    }

    @Test
    public void aTagTheServerForgotIsReplacedAndAnUnreachableServerIsAnError() {
        // The first request gives ppl a tag. Removing that account on the stub turns the tag into
        // one the server no longer knows, so the second request has to obtain a different one.
        authentication.userTagRequest(ppl);
        String oldTag = ppl.getUserTag();
        server.removeAccount(oldTag);

        assertEquals(AuthenticationBase.userTagRequestAnswer.SUCCESS, authentication.userTagRequest(ppl));
        assertNotEquals(oldTag, ppl.getUserTag());
        // After the tag is replaced, the activation status read from the same ServerInfo is -1.
        assertEquals(-1, ppl.getActivationStatus());

        // The email is set before the stopped stub is asked for a code, so the stopped server is
        // the only change from an ordinary request.
        server.stop();
        ppl.setUserEmail("ann@example.com");
        assertEquals(AuthenticationBase.activationCodeRequestAnswer.ERROR, authentication.activationCodeRequest(ppl));
    }

    /** The token goes in the Authorization header that the operation once dropped. */
    @Test
    public void enterpriseUserIsEnrolledWithThePolicyToken() {
        server.addEnterpriseUser("bob@corp.example.com", "s3cret-token", false);
        // Records the enterprise SSL decision as user_allowed_always, stamped with the current
        // time, before any enterprise call is made.
        app.getApplicationSettings().setEnterpriseSSLState(new ServerSslState(new Date(), SavedSslState.user_allowed_always));
        // This ServerInfo is built by hand and is not taken from the app. The final assertions
        // read the app's own ENTERPRISE entry, so a successful enrolment must put its result
        // there.
        ServerInfo enterprise = new ServerInfo();
        enterprise.setType("ENTERPRISE");
        enterprise.setBaseURL(server.getBaseUrl());
        enterprise.setUserEmail("bob@corp.example.com");
        enterprise.setToken("wrong-token");
        // The stub registered the user with "s3cret-token", so "wrong-token" gives ERROR. The same
        // ServerInfo is then tried again with the right token.
        assertEquals(AuthenticationBase.FastEnrollmentAnswer.ERROR, authentication.userTagRequestFastEnrollment(enterprise));

        enterprise.setToken("s3cret-token");
        assertEquals(AuthenticationBase.FastEnrollmentAnswer.SUCCESS, authentication.userTagRequestFastEnrollment(enterprise));
        assertEquals(1, app.getServerInfoByType("ENTERPRISE").getActivationStatus());
        assertNotNull(app.getServerInfoByType("ENTERPRISE").getUserTag());
    }
}
