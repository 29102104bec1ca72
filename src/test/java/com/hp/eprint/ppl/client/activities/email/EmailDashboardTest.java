/*
 * Runs the e-mail dashboard against an in-process GreenMail server that offers IMAPS and POP3 on
 * free local ports, with messages written here as raw MIME. setUp resets the application singleton
 * and makes AsyncTask work run on the calling thread, so a click followed by idling the main
 * looper leaves the screen in its final state. open builds the mail service and registers its
 * binder, so the dashboard's bind reaches that instance. connect fills in the form and presses
 * connect. rows renders each adapter row and reads its text. The tests follow an inbox through
 * paging and refresh, open a message, and print one of its parts through the preview.
 */
package com.hp.eprint.ppl.client.activities.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hp.eprint.ppl.client.PrintServerSetup;
import com.hp.eprint.ppl.client.Screens;
import com.hp.eprint.ppl.client.activities.Preview;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.GoodApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.services.EmailService;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

/** A8: e-mail printing from the e-mail dashboard, against a local mail server with messages made here. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS: GreenMail's IMAPS server asks for cipher suites that Conscrypt refuses
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailDashboardTest {

    /**
     * Serves as the address, the login and the expected To line.
     */
    private static final String USER = "ann@example.com";

    private GreenMail mail;
    private GreenMailUser user;
    private GoodApplicationData app;

    @Before
    public void setUp() {
        // Port 0 for both protocols lets the system choose; the tests read the real ports back
        // from getImaps and getPop3.
        mail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "imaps"), new ServerSetup(0, "127.0.0.1", "pop3")});
        mail.start();
        // The login is the address itself; the tests pass either the matching password or a wrong
        // one.
        user = mail.setUser(USER, USER, "secret");
        app = GoodApplicationData.getInstance();
        app.setApplicationSettings(app.createBaseAppSettings("1.0"));
        app.getApplicationSettings().setTermsOfUserAccepted(true);
        app.retrieveClasses();
        // the screen's mail work runs at once, its results on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Background work ends before the mail server stops, so no connection is cut mid-task.
        PrintServerSetup.awaitBackgroundWork();
        mail.stop();
    }

    /** A message to the user, with a PDF attachment when attachment is not null. */
    private void deliver(String subject, String attachment) throws Exception {
        // Headers and body are joined with CRLF; with an attachment the body is multipart with
        // boundary b: a text part, then a PDF part whose content is the given text, unencoded.
        String raw = "From: Bob <bob@example.com>\r\nTo: " + USER + "\r\nSubject: " + subject + "\r\nMIME-Version: 1.0\r\n"
                + (attachment == null ? "Content-Type: text/plain\r\n\r\nHello.\r\n"
                : "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nSee the report.\r\n"
                + "--b\r\nContent-Type: application/pdf\r\nContent-Disposition: attachment; filename=report.pdf\r\n\r\n"
                + attachment + "\r\n--b--\r\n");
        // Parsed from US-ASCII bytes and placed straight into the user's mailbox, with no SMTP
        // step.
        user.deliver(new MimeMessage(Session.getInstance(System.getProperties()),
                new ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII))));
    }

    /** The e-mail dashboard, with the mail service that the Dashboard started. */
    private EmailDashboard open() {
        // Started with a command before binding, so it keeps running as it would after the
        // Dashboard starts it.
        EmailService service = Robolectric.buildService(EmailService.class).create().startCommand(0, 1).get();
        // Any later bind to EmailService yields this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EmailService.class), service.onBind(null));
        return Screens.open(EmailDashboard.class, null).get();
    }

    private static void connect(EmailDashboard screen, String password, int protocol, int port, int security) {
        ((EditText) screen.findViewById(R.id.email_address)).setText(USER);
        ((EditText) screen.findViewById(R.id.email_password)).setText(password);
        ((EditText) screen.findViewById(R.id.email_server)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.email_port)).setText(String.valueOf(port));
        ((RadioGroup) screen.findViewById(R.id.email_protocol)).check(protocol);
        ((Spinner) screen.findViewById(R.id.email_security)).setSelection(security);
        // Goes through click so the looper delivers the connection results before the test reads
        // the screen.
        click(screen.findViewById(R.id.email_connect));
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs the results posted by work that has already run on the overridden executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(EmailDashboard screen, int list, int position) {
        ((ListView) screen.findViewById(list)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the part in that row of the open message; returns the intent of the preview it opens. */
    private Intent print(EmailDashboard screen, int row) {
        // Clicking a part row prints that part, which must start the preview with a view action.
        clickRow(screen, R.id.email_parts, row);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    /** The texts of the list's rows, as they show. */
    private static List<String> rows(EmailDashboard screen, int list, int text) {
        ListView view = screen.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each row's view is built straight from the adapter, so its text can be read without
            // a layout pass.
            texts.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void imapInboxLoadsMoreRefreshesAndOpensAMessageToPrint() throws Exception {
        // Twenty-one notes and then the report: 22 messages, with the report as the newest.
        for (int i = 1; i <= 21; i++) {
            deliver("Note " + i, null);
        }
        deliver("Report", "%PDF-1.4 report");
        EmailDashboard screen = open();
        // SSL, trusting the certificate of the local server
        connect(screen, "secret", R.id.email_protocol_imap, mail.getImaps().getPort(), 2);

        List<String> subjects = rows(screen, R.id.email_inbox, android.R.id.text2);
        // The first page holds 20 rows, newest first: Report, Note 21, and so on down to Note 3.
        assertEquals(20, subjects.size());
        assertEquals(Arrays.asList("Report", "Note 21"), subjects.subList(0, 2));
        assertEquals("Note 3", subjects.get(19));
        // A successful connect saves the account.
        assertEquals(USER, app.getEmailAccountList().get(0).getEmail());

        click(screen.findViewById(R.id.email_load_more));
        subjects = rows(screen, R.id.email_inbox, android.R.id.text2);
        // Load more appends the remaining two and hides the button, since nothing is left to load.
        assertEquals(Arrays.asList("Note 2", "Note 1"), subjects.subList(20, 22));
        assertEquals(View.GONE, screen.findViewById(R.id.email_load_more).getVisibility());

        // A new message arrives after the list was loaded.
        deliver("Late", null);
        click(screen.findViewById(R.id.email_refresh));
        subjects = rows(screen, R.id.email_inbox, android.R.id.text2);
        // as many as were shown, from the newest
        assertEquals(22, subjects.size());
        assertEquals(Arrays.asList("Late", "Report"), subjects.subList(0, 2));

        // Row 1 is Report, because Late is now first.
        clickRow(screen, R.id.email_inbox, 1);
        // The header shows the sender's display name only, then the recipient and the subject, one
        // per line.
        assertTrue(((TextView) screen.findViewById(R.id.email_message_header)).getText().toString()
                .startsWith("From: Bob\nTo: " + USER + "\nSubject: Report\n"));
        // The parts list shows the body first, then the attachment by its file name.
        assertEquals(Arrays.asList("Message body", "report.pdf"), rows(screen, R.id.email_parts, android.R.id.text1));

        // the attachment goes through the preview to the printer search
        Screens.open(Preview.class, print(screen, 1));
        // The preview starts the printer search with the context id extra.
        Intent search = shadowOf(app).getNextStartedActivity();
        PrintableData printed = app.getPrintableDataContext(search.getStringExtra("ePrint_PrintableDataContextId"))
                .getPrintableDataList().get(0);
        // The printed file holds the attachment's text exactly as delivered.
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(Paths.get(printed.getPath())), StandardCharsets.US_ASCII));
    }

    @Test
    public void pop3RefusesAWrongPasswordThenOpensAMessageToPrint() throws Exception {
        deliver("Report", "%PDF-1.4 report");
        EmailDashboard screen = open();
        ViewFlipper flipper = screen.findViewById(R.id.email_flipper);

        // With security choice 0 and a wrong password, an error alert appears, the flipper stays
        // on its first page and no account is saved.
        connect(screen, "wrong", R.id.email_protocol_pop3, mail.getPop3().getPort(), 0);
        assertEquals(screen.getString(R.string.email_connect_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(0, app.getEmailAccountList().size());

        connect(screen, "secret", R.id.email_protocol_pop3, mail.getPop3().getPort(), 0);
        assertEquals(Arrays.asList("Report"), rows(screen, R.id.email_inbox, android.R.id.text2));
        // One message fits on one page, so load more stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.email_load_more).getVisibility());

        clickRow(screen, R.id.email_inbox, 0);
        assertEquals(Arrays.asList("Message body", "report.pdf"), rows(screen, R.id.email_parts, android.R.id.text1));
        Uri body = print(screen, 0).getData();
        // Printing the body saves it as Message body.txt, holding the text part only.
        assertTrue(body.getPath().endsWith("/Message body.txt"));
        assertEquals("See the report.", new String(Files.readAllBytes(Paths.get(body.getPath())), StandardCharsets.US_ASCII));

        // the preview reloads the stored lists; the same account connected again is listed once
        PrintServerSetup.awaitBackgroundWork();
        Screens.open(Preview.class, new Intent(Intent.ACTION_VIEW, body));
        connect(screen, "secret", R.id.email_protocol_pop3, mail.getPop3().getPort(), 0);
        assertEquals(1, app.getEmailAccountList().size());
    }
}
