/*
 * Checks that EventReporter turns each report into a JSON object and hands it to MtdEngine, where
 * events returns them in arrival order. Index 0 is the full report and index 1 is the default one,
 * because the report whose app value carries "Cmd=Ping" is never forwarded. The expected strings
 * are compared whole, so key order and value types both matter.
 */
package com.garrobex.security.mtd.reporting;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.gd.MtdEngine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventReporterTest {

    @Test
    public void eventsReachTheEngineExceptPings() throws Exception {
        final EventReporter reporter = EventReporter.getInstance();
        reporter.reportEvent("user@example.com", 12, "com.example.app", 1700000000L, 2, "Policy violated", false,
                null, "2.0");
        reporter.reportEvent("user@example.com", 1, "Cmd=Ping;com.example.app", 1700000001L, 0, null, false, null, null);
        // The default report fills null user, app, message and new with "" and null time and
        // severity with 0. It also sets default to true and passes the fourth argument through as
        // mdm.
        reporter.reportEventDefault(null, 13, null, true, "old", null);

        final List<JSONObject> events = MtdEngine.events();
        assertEquals(2, events.size());
        // A null old value in reportEvent stays a JSON null. In the default report, null strings
        // become "" instead.
        assertEquals("{\"user\":\"user@example.com\",\"event\":12,\"app\":\"com.example.app\",\"time\":1700000000,"
                + "\"default\":false,\"severity\":2,\"message\":\"Policy violated\",\"mdm\":false,\"old\":null,"
                + "\"new\":\"2.0\"}", events.get(0).toString());
        assertEquals("{\"user\":\"\",\"event\":13,\"app\":\"\",\"time\":0,\"default\":true,\"severity\":0,"
                + "\"message\":\"\",\"mdm\":true,\"old\":\"old\",\"new\":\"\"}", events.get(1).toString());
    }
}
