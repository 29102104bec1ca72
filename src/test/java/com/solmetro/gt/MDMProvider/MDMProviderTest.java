/*
 * Tests the MDM provider with an anonymous MDMProviderListener acting as the MDM agent. Each
 * device id, enrolment and verification callback is added to the queue heard, and the tests take
 * entries off it with await in the order they were produced. route() connects binds to one of this
 * application's services to that service's own binder, so the consumer singletons reach the
 * provider inside the one test process. tearDown resets two process-wide fields through
 * reflection, so that state does not carry over between tests. Changing enrolled in the middle of
 * a test changes the agent's status answer.
 */
package com.solmetro.gt.MDMProvider;

import static com.solmetro.gt.icc.IccPeer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.crypto.CryptoUtils;
import com.garrobex.security.mtd.deviceidclient.DeviceIdConsumer;
import com.garrobex.security.mtd.deviceidgen.DeviceIdGenerator;
import com.garrobex.security.mtd.mdm.MdmConsumer;
import com.solmetro.gd.utils.GDInit;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.deviceid.provider.DeviceIdProviderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * S10: an MDM agent's status, signed for a container application's nonce, and its enrolment key;
 * the device id generated once, read back, served to another application and taken from another
 * application's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MDMProviderTest {

    /**
     * Each await(heard::poll) takes the oldest entry, so the assertions must follow the order in
     * which the callbacks fire.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private Application app;
    /**
     * enrolled decides both onStatusRequest and the failure reason: null when enrolled, "not
     * enrolled" otherwise. That reason shows up at the end of the verify strings.
     */
    private boolean enrolled = true;

    /** The MDM agent application's answers. */
    private final MDMProviderListener agent = new MDMProviderListener() {
        @Override
        public boolean onStatusRequest() {
            return enrolled;
        }

        @Override
        public String getEnrollmentFailureReason() {
            return enrolled ? null : "not enrolled";
        }

        @Override
        public MDMStatus onStatusRequestV2() {
            return null;
        }

        @Override
        public void onEnrollmentKey(String key, String sasUrl, String realm) {
            heard.add("enrolment " + key + " " + sasUrl + " " + realm);
        }

        @Override
        public void onComplianceStateChange(ComplianceStatus status) {
        }

        @Override
        public void onDeviceID(String deviceId) {
            heard.add(deviceId);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GDInit.initialize(app, GDInit.Mode.UI);
    }

    /** The process-wide state that one test leaves: the context a service set, the receiver awaited. */
    @After
    public void tearDown() {
        // Clears the context that a created service stored on the singleton, so the next test's
        // service sets its own. The field name must match the real field or ReflectionHelpers
        // throws.
        ReflectionHelpers.setField(AppContextProvider.getInstance(), "context", null);
        // Resets the static flag so the next test registers the broadcast receiver again rather
        // than treating it as already done.
        ReflectionHelpers.setStaticField(DeviceIdGenerator.class, "registered", false);
    }

    /** Binds to the service of this application reach the binder that the service gives, as the system routes them. */
    private void route(Class<? extends Service> service) {
        // An explicit intent by package and class name. The service is created once and its onBind
        // result is registered for that intent, so this must run before anything binds.
        final Intent intent = new Intent().setClassName(app.getPackageName(), service.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    private void verify(byte[]... certificates) {
        // The callback is formatted as "verified <flag> by <certificate> <reason>". The assertions
        // expect the position of the matching certificate in the array, or -1 when none matches.
        MdmConsumer.getInstance().startVerify(certificates, (verified, certificate, exception, reason) ->
                heard.add("verified " + verified + " by " + certificate + " " + reason), app.getPackageName());
    }

    @Test
    public void agentSignsItsStatusForTheNonceAndReceivesTheEnrolmentKey() throws Exception {
        route(MDMProvider.class);
        final BlockingQueue<HashMap<Integer, byte[]>> created = new LinkedBlockingQueue<>();
        // The returned map is used by key: 0 is the key given to initialize, 1 is the certificate,
        // and 2 is the signature checked against the device id.
        MDMProviderControl.getInstance().requestCreationKeyPairAndCert(created::add);
        final HashMap<Integer, byte[]> keyAndCertificate = await(created::poll);
        final byte[] certificate = keyAndCertificate.get(1);
        MDMProviderControl.getInstance().initialize(app, agent, keyAndCertificate.get(0));
        MDMProviderControl.getInstance().requestBBDDeviceID(false);
        final String deviceId = await(heard::poll);
        // The device id the agent heard must verify against signature 2 under the public key taken
        // from certificate 1.
        assertTrue(CryptoUtils.verifySignature(deviceId.getBytes(), keyAndCertificate.get(2), CryptoUtils.extractPublicKey(certificate)));

        // A certificate of another key pair is placed first, so a match on this agent's
        // certificate is reported at position 1.
        final byte[][] other = com.garrobex.security.mtd.nao.MtdSecurityUtil.createKeyPairAndCerts();
        verify(other[1], certificate);
        assertEquals("verified true by 1 ", await(heard::poll));
        enrolled = false;
        verify(certificate);
        // With enrolled false the certificate still matches at position 0, but the status is false
        // and the reason is the agent's failure text.
        assertEquals("verified false by 0 not enrolled", await(heard::poll));

        MdmConsumer.getInstance().startEnrol("user@example.com", "enrol-key", "https://mdm.example.com", app.getPackageName());
        assertEquals("enrolment user@example.com enrol-key https://mdm.example.com", await(heard::poll));

        // Initialising again without a key means no certificate can match, so the position becomes
        // -1.
        MDMProviderControl.getInstance().initialize(app, agent, null);
        verify(certificate);
        assertEquals("verified false by -1 not enrolled", await(heard::poll));
    }

    @Test
    public void deviceIdGeneratedOnceServedAndTakenFromAnotherAppsBroadcast() throws Exception {
        route(DeviceIdProviderService.class);
        MDMProviderControl.getInstance().initialize(app, agent, null);
        MDMProviderControl.getInstance().requestBBDDeviceID(false);
        final String generated = await(heard::poll);
        // A second request returns the same id, which shows the id is generated once and then
        // kept.
        MDMProviderControl.getInstance().requestBBDDeviceID(false);
        assertEquals(generated, await(heard::poll));
        // The served object is expected to carry the stored id with status 1001.
        assertEquals(generated + " 1001", askAsAnotherApp());

        // Once the store is cleared, the provider serves an empty id with status -1000.
        com.garrobex.security.mtd.deviceid2.DeviceIdManager.getInstance().clear();
        assertEquals(" -1000", askAsAnotherApp());
        // A broadcast from another application carries its id object; once received it becomes
        // this application's id, both for the agent and when served.
        app.sendBroadcast(new Intent("com.garrobex.bbd.intent.action.ACTION_ID_BROADCAST")
                .putExtra("DeviceIDObject", new BBDDeviceIDObject("id-of-the-vault-app", 1001)));
        MDMProviderControl.getInstance().requestBBDDeviceID(false);
        assertEquals("id-of-the-vault-app", await(heard::poll));
        assertEquals("id-of-the-vault-app 1001", askAsAnotherApp());
    }

    /** Another application binds this one's DeviceIdProviderService, as its own device id code does. */
    private String askAsAnotherApp() {
        final BlockingQueue<BBDDeviceIDObject> served = new LinkedBlockingQueue<>();
        // The bind names this package and the provider class, and route() has already connected
        // that pair to the provider's binder.
        DeviceIdConsumer.getInstance().bindDeviceIdService(served::add, app.getPackageName(), DeviceIdProviderService.class.getName());
        final BBDDeviceIDObject id = await(served::poll);
        // The result is "<id> <status>"; for example, an empty id with status -1000 gives "
        // -1000".
        return id.getDeviceId() + " " + id.getStatus();
    }
}
