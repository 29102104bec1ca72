/*
 * Serves each request through the synchronized handle, which splits the path on "/" and routes on
 * its first segment: auth, directory, the version page, printer pictures and search answer without
 * an account, while every later path needs the account named by the usertag header to exist and be
 * active, else 401. Every XML answer goes through reply, which wraps a status code, a message and
 * optional info data in one response envelope. The synchronized seeding methods and handle share
 * one lock over the directory, printer and job maps, while accounts, tokens, the mailbox and
 * pictures sit in concurrent maps. In plain-http mode, daemon threads on the front socket copy
 * bytes both ways to the inner server.
 */
package stubs.ppl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ePrint print server (the PPL server or an enterprise one): the XML-over-HTTP
 * endpoints that the app's operations call, served on 127.0.0.1 at a port the system chooses, over
 * http, or over https only with a self-signed certificate (startHttps), as an enterprise server may.
 * On plain http a TLS handshake (the app's first probe of the port) is closed at once, as a web
 * server would; a front on the port hands everything else on to the http server.
 * Accounts, activation codes, directories, printers (services) and jobs live in memory.
 * A test seeds directories, printers and enterprise users, and reads the activation code the
 * server "mailed" as the user would read it. A job moves CREATED → UPLOADED (its files came)
 * → PROCESSING → READY (the next time it is looked at), or to CANCELLED.
 * The account's user tag comes in the "usertag" header; a new tag goes out in the info data.
 */
public final class PrintServer {

    private final HttpServer http;
    private final ServerSocket front;
    private final String kind;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> enterpriseTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> disabledUsers = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, String> mailbox = new ConcurrentHashMap<String, String>();
    private final Map<String, Dir> directories = new LinkedHashMap<String, Dir>();
    private final Map<String, Printer> printers = new LinkedHashMap<String, Printer>();
    private final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
    private final Map<String, byte[]> graphics = new ConcurrentHashMap<String, byte[]>();
    private int lastJobId = 1000;

    private PrintServer(SSLContext tls, String kind) throws IOException {
        this.kind = kind;
        if (tls == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            front = new ServerSocket(0, 50, http.getAddress().getAddress());
            daemon(this::acceptFront);
        } else {
            front = null;
            http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ((HttpsServer) http).setHttpsConfigurator(new HttpsConfigurator(tls));
        }
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "500", String.valueOf(e), null, null);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** Starts a PPL server with nothing in it. */
    public static PrintServer start() throws IOException {
        return new PrintServer(null, "PPL");
    }

    /** Starts an enterprise server with nothing in it that speaks http. */
    public static PrintServer startEnterprise() throws IOException {
        return new PrintServer(null, "ENTERPRISE");
    }

    /** Starts an enterprise server with nothing in it that speaks https only, with a self-signed certificate. */
    public static PrintServer startHttps() throws Exception {
        return new PrintServer(selfSigned(), "ENTERPRISE");
    }

    /**
     * A TLS context with a new self-signed certificate for 127.0.0.1, made by keytool; options are
     * more of keytool's, such as an extension.
     */
    public static SSLContext selfSigned(String... options) throws Exception {
        File store = File.createTempFile("server", ".p12");
        store.delete();
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret",
                "-keypass", "secret"));
        command.addAll(Arrays.asList(options));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        store.delete();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }

    /** The address the app's settings point at, with a trailing "/". */
    public String getBaseUrl() {
        return (http instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:"
                + (front == null ? http.getAddress().getPort() : front.getLocalPort()) + "/";
    }

    public void stop() {
        http.stop(0);
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A directory of printers; type "PPL", "PARTNER" or "ENTERPRISE". */
    public synchronized void addDirectory(String id, String type, String name) {
        directories.put(id, new Dir(id, type, name));
    }

    /** The print settings a directory's jobs have (a bitmask; none by default). */
    public synchronized void setJobSettingsBitmask(String directoryId, int bitmask) {
        directories.get(directoryId).jobSettingsBitmask = bitmask;
    }

    /** A printer of a directory. */
    public synchronized void addPrinter(String directoryId, String id, String name) {
        printers.put(directoryId + "-" + id, new Printer(directories.get(directoryId), id, name));
    }

    /** The picture shown for a printer. */
    public void setGraphic(String directoryId, String cell, byte[] image) {
        graphics.put(directoryId + "/" + cell, image);
    }

    /** A user the enterprise server enrols at once with the given token; a disabled one is refused. */
    public void addEnterpriseUser(String email, String token, boolean disabled) {
        enterpriseTokens.put(email, token);
        disabledUsers.put(email, disabled);
    }

    /** An account that is active already; returns its user tag. */
    public synchronized String addActiveAccount(String email) {
        Account account = new Account(newTag());
        account.email = email;
        account.active = true;
        accounts.put(account.tag, account);
        return account.tag;
    }

    /** A job of an account in the given state (CREATED, READY, ...); returns its id. */
    public synchronized String addJob(String userTag, String directoryId, String printerId, String status) {
        Job job = new Job(String.valueOf(++lastJobId), accounts.get(userTag), directories.get(directoryId),
                printers.get(directoryId + "-" + printerId));
        job.created = System.currentTimeMillis();
        job.status = status;
        jobs.put(job.id, job);
        return job.id;
    }

    /** Forgets an account, as when the server drops a user. */
    public void removeAccount(String userTag) {
        accounts.remove(userTag);
    }

    /** The last activation code (or link, which names the server's kind in "dir") mailed to that address, or null. */
    public String mailedCode(String email) {
        return mailbox.get(email);
    }

    /** The content of a file uploaded for a job, or null. */
    public synchronized byte[] uploadedFile(String jobId, String name) {
        Job job = jobs.get(jobId);
        return job == null ? null : job.files.get(name);
    }

    /** The printer settings a job was uploaded with ("copies,color,..."), or null. */
    public synchronized String uploadSettings(String jobId) {
        Job job = jobs.get(jobId);
        return job == null ? null : job.settings;
    }

    // ---------------------------------------------------------------------------------------

    /** Takes the connections to the plain-http port. */
    private void acceptFront() {
        while (true) {
            Socket client;
            try {
                client = front.accept();
            } catch (IOException closed) {
                return;
            }
            daemon(() -> relay(client));
        }
    }

    /** Closes a TLS handshake (a record of type 22) at once; hands anything else on to the http server. */
    private void relay(Socket client) {
        try (Socket c = client; Socket server = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            int first = c.getInputStream().read();
            if (first == 22 || first < 0) {
                return;
            }
            server.getOutputStream().write(first);
            daemon(() -> pipe(c, server));
            pipe(server, c);
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "PrintServer front");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        Account account = accounts.get(String.valueOf(ex.getRequestHeaders().getFirst("usertag")));
        String[] p = path.replaceAll("^/+|/+$", "").split("/");

        if (p[0].equals("auth")) {
            auth(ex, method, p, query, body, account);
        } else if (p[0].equals("directory")) {
            if (p.length == 1) {
                reply(ex, 200, "0", "OK", null, "<directories>" + directoryXml() + "</directories>");
            } else if (directories.containsKey(p[1]) && p.length == 4 && p[2].equals("settings")) {
                reply(ex, 200, "0", "OK", null, "<settings directory=\"" + esc(p[1]) + "\"/>");
            } else {
                reply(ex, 404, "404", "No such directory", null, null);
            }
        } else if (path.equals("/gd/version/")) {
            // The enterprise server's version page, which the app's connection check reads.
            send(ex, 200, "text/plain", "1.0".getBytes(StandardCharsets.UTF_8));
        } else if (p[0].equals("service") && p.length >= 3 && p[1].equals("graphic")) {
            byte[] image = graphics.get(p[2] + "/" + (p.length > 3 ? p[3] : ""));
            if (image == null) {
                reply(ex, 404, "404", "No picture", null, null);
            } else {
                send(ex, 200, "image/png", image);
            }
        } else if (p[0].equals("service") && p.length >= 3 && p[1].equals("search")) {
            search(ex, p, query);
        } else if (account == null || !account.active) {
            reply(ex, 401, "401", "Not authorized", null, null);
        } else if (p[0].equals("sync")) {
            sync(ex, query, account);
        } else if (p[0].equals("job")) {
            job(ex, method, p, query, body, account);
        } else {
            reply(ex, 404, "404", "Unknown path", null, null);
        }
    }

    private void auth(HttpExchange ex, String method, String[] p, Map<String, String> query, byte[] body,
                      Account account) throws IOException {
        String action = p.length > 1 ? p[1] : "";
        if (action.isEmpty() && method.equals("PUT")) {
            Account created = new Account(newTag());
            accounts.put(created.tag, created);
            reply(ex, 200, "0", "OK", created.tag, null);
        } else if (action.equals("activate") && method.equals("GET") && p.length == 3) {
            String email = URLDecoder.decode(p[2], "UTF-8");
            if (account == null) {
                reply(ex, 401, "401", "Unknown user tag", null, null);
            } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                reply(ex, 400, "400", "Invalid e-mail address", null, null);
            } else {
                account.email = email;
                account.code = String.valueOf(100000 + random.nextInt(900000));
                String template = query.get("verificationTemplate");
                mailbox.put(email, template == null ? account.code
                        : template.replace("%ACTIVATION_CODE%", account.code) + "&dir=" + kind);
                reply(ex, 200, "0", "Activation code sent", null, null);
            }
        } else if (action.equals("activate") && method.equals("POST")) {
            String[] credentials = decodeBase64(ex.getRequestHeaders().getFirst("Authorization")).split(":", 2);
            Account target = accounts.get(credentials[0]);
            if (target == null || credentials.length < 2) {
                reply(ex, 401, "401", "Unknown user tag", null, null);
            } else if (target.code == null) {
                reply(ex, 400, "400", "No activation code was requested", null, null);
            } else if (!target.code.equals(credentials[1].trim())) {
                reply(ex, 403, "403", "Wrong activation code", null, null);
            } else {
                target.active = true;
                target.code = null;
                reply(ex, 200, "0", "Activated", null, null);
            }
        } else if (action.equals("check")) {
            if (account == null) {
                reply(ex, 403, "403", "Unknown user tag", null, null);
            } else {
                reply(ex, account.active ? 200 : 401, account.active ? "0" : "401", "Checked", null, null);
            }
        } else if (action.equals("renew")) {
            reply(ex, account != null && account.active ? 200 : 401, "0", "Renewed", null, null);
        } else if (action.equals("create") && p.length == 3) {
            String email = URLDecoder.decode(p[2], "UTF-8");
            String header = ex.getRequestHeaders().getFirst("Authorization");
            String token = header != null && header.startsWith("token ") ? decodeBase64(header.substring(6)) : null;
            if (token == null || !token.equals(enterpriseTokens.get(email))) {
                reply(ex, 403, "403", "Enrolment refused", null, null);
            } else {
                Account created = new Account(newTag());
                created.email = email;
                created.active = true;
                accounts.put(created.tag, created);
                reply(ex, 200, "0", "Enrolled", created.tag, null);
            }
        } else if (action.equals("rollover") && account != null) {
            String newTag = form(new String(body, StandardCharsets.UTF_8)).get("usertag");
            accounts.remove(account.tag);
            account.tag = newTag;
            accounts.put(newTag, account);
            reply(ex, 200, "0", "Rolled over", null, null);
        } else {
            reply(ex, 400, "400", "Bad request", null, null);
        }
    }

    private void search(HttpExchange ex, String[] p, Map<String, String> query) throws IOException {
        StringBuilder xml = new StringBuilder("<services>");
        int max = query.containsKey("maxresults") ? Integer.parseInt(query.get("maxresults")) : Integer.MAX_VALUE;
        String[] keywords = query.containsKey("keywords") ? query.get("keywords").toLowerCase().split(",") : new String[0];
        int found = 0;
        for (Printer printer : printers.values()) {
            boolean match = printer.dir.id.equals(p[2]) && (p.length < 4 || printer.id.equals(p[3]));
            for (String keyword : keywords) {
                match &= printer.name.toLowerCase().contains(keyword);
            }
            if (match && found++ < max) {
                xml.append(printer.xml());
            }
        }
        reply(ex, 200, "0", "OK", null, xml.append("</services>").toString());
    }

    private void sync(HttpExchange ex, Map<String, String> query, Account account) throws IOException {
        if (Boolean.TRUE.equals(disabledUsers.get(account.email))) {
            reply(ex, 403, "1", "User disabled", null, null);
            return;
        }
        List<Printer> known = new ArrayList<Printer>();
        if (query.containsKey("services")) {
            for (String key : query.get("services").split(",")) {
                if (printers.containsKey(key)) {
                    known.add(printers.get(key));
                }
            }
        }
        StringBuilder jobXml = new StringBuilder();
        for (Job job : jobs.values()) {
            if (job.owner == account) {
                jobXml.append(job.xml());
                if (!known.contains(job.printer)) {
                    known.add(job.printer);
                }
            }
        }
        for (Printer printer : printers.values()) {
            if (printer.dir.type.equals("ENTERPRISE") && !known.contains(printer)) {
                known.add(printer);
            }
        }
        StringBuilder serviceXml = new StringBuilder();
        for (Printer printer : known) {
            serviceXml.append(printer.xml());
        }
        reply(ex, 200, "0", "OK", null, "<directories>" + directoryXml() + "</directories><services>"
                + serviceXml + "</services><jobs>" + jobXml + "</jobs>");
    }

    private void job(HttpExchange ex, String method, String[] p, Map<String, String> query, byte[] body,
                     Account account) throws IOException {
        if (method.equals("PUT") && p.length >= 2) {
            Dir dir = directories.get(p[1]);
            Printer printer = p.length > 2 ? printers.get(p[1] + "-" + p[2]) : null;
            Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
            if (dir == null || (p.length > 2 && printer == null)) {
                reply(ex, 404, "404", "No such printer", null, null);
            } else if (!params.containsKey("filenames") || !"1".equals(params.get("accepted"))) {
                reply(ex, 400, "400", "Files and the accepted disclaimer are required", null, null);
            } else {
                Job job = new Job(String.valueOf(++lastJobId), account, dir, printer);
                job.created = params.containsKey("timestamp") ? Long.parseLong(params.get("timestamp")) : System.currentTimeMillis();
                for (String entry : params.get("filenames").split(",")) {
                    String[] f = entry.split("/");
                    job.expected.put(f[0].replace("\"", ""), f.length > 1 ? Long.parseLong(f[1]) : -1L);
                }
                jobs.put(job.id, job);
                reply(ex, 201, "0", "Job created", null, "<jobs>" + job.xml() + "</jobs>");
            }
            return;
        }
        boolean process = p.length == 3 && p[1].equals("process");
        Job job = p.length < 2 ? null : jobs.get(process ? p[2] : p[1]);
        if (p.length == 1 && method.equals("GET")) {
            StringBuilder xml = new StringBuilder();
            for (Job each : jobs.values()) {
                if (each.owner == account) {
                    xml.append(each.xml());
                }
            }
            reply(ex, 200, "0", "OK", null, "<jobs>" + xml + "</jobs>");
        } else if (job == null || job.owner != account) {
            reply(ex, 404, "404", "No such job", null, null);
        } else if (method.equals("POST")) {
            String error = upload(job, ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (error != null) {
                reply(ex, 400, "400", error, null, "<jobs>" + job.xml() + "</jobs>");
            } else {
                job.status = "UPLOADED";
                reply(ex, 200, "0", "Uploaded", null, "<jobs>" + job.xml() + "</jobs>");
            }
        } else if (process) {
            if (job.status.equals("UPLOADED")) {
                job.status = "PROCESSING";
            }
            reply(ex, job.status.equals("PROCESSING") ? 200 : 409, "0", job.status, null, "<jobs>" + job.xml() + "</jobs>");
        } else if (method.equals("DELETE")) {
            if (!job.status.equals("READY")) {
                job.status = "CANCELLED";
            }
            reply(ex, 200, "0", job.status, null, "<jobs>" + job.xml() + "</jobs>");
        } else {
            if (job.status.equals("PROCESSING")) {
                job.status = "READY";
            }
            reply(ex, 200, "0", job.status, null, "<jobs>" + job.xml() + "</jobs>");
        }
    }

    /** Reads a multipart/form-data body into the job's files; returns what is wrong, or null. */
    private String upload(Job job, String contentType, byte[] body) {
        String boundary = null;
        for (String param : String.valueOf(contentType).split(";")) {
            String[] kv = param.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equalsIgnoreCase("boundary")) {
                boundary = kv[1].replace("\"", "");
            }
        }
        if (boundary == null || !contentType.startsWith("multipart/form-data")) {
            return "Not a multipart body";
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0 && !text.startsWith(delimiter + "--", start)) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                return "Broken multipart body";
            }
            String headers = text.substring(start + delimiter.length(), headersEnd);
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                job.files.put(filename, content);
            } else if ("parameters".equals(name)) {
                job.settings = form(new String(content, StandardCharsets.UTF_8)).get("settings");
            }
            start = next + 2;
        }
        for (Map.Entry<String, Long> expected : job.expected.entrySet()) {
            byte[] content = job.files.get(expected.getKey());
            if (content == null) {
                return "Missing file " + expected.getKey();
            }
            if (expected.getValue() >= 0 && content.length != expected.getValue()) {
                return "Size of " + expected.getKey() + " is " + content.length + ", not " + expected.getValue();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------

    private void reply(HttpExchange ex, int httpCode, String code, String message, String infoData, String body)
            throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>")
                .append("<header version=\"1.0\" querytime=\"").append(System.currentTimeMillis()).append("\">")
                .append("<status><code>").append(esc(code)).append("</code><message>").append(esc(message))
                .append("</message></status><general>");
        if (infoData != null) {
            xml.append("<info><type>1</type><data>").append(esc(infoData)).append("</data></info>");
        }
        xml.append("</general></header>");
        if (body != null) {
            xml.append("<body>").append(body).append("</body>");
        }
        send(ex, httpCode, "text/xml; charset=UTF-8", xml.append("</response>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int httpCode, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(httpCode, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String directoryXml() {
        StringBuilder xml = new StringBuilder();
        for (Dir dir : directories.values()) {
            xml.append(dir.xml());
        }
        return xml.toString();
    }

    private String newTag() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded != null && !encoded.trim().isEmpty()) {
            for (String pair : encoded.trim().split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return values;
    }

    private static String headerParam(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String decodeBase64(String value) {
        return value == null ? "" : new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final class Account {
        String tag;
        String email;
        String code;
        boolean active;

        Account(String tag) {
            this.tag = tag;
        }
    }

    private static final class Dir {
        final String id;
        final String type;
        final String name;
        int jobSettingsBitmask;

        Dir(String id, String type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        String xml() {
            return "<directory id=\"" + esc(id) + "\" type=\"" + esc(type) + "\"><name>" + esc(name)
                    + "</name><version>1</version>"
                    + (jobSettingsBitmask == 0 ? "" : "<jobSettingsBitmask>" + jobSettingsBitmask + "</jobSettingsBitmask>")
                    + "</directory>";
        }
    }

    private static final class Printer {
        final Dir dir;
        final String id;
        final String name;

        Printer(Dir dir, String id, String name) {
            this.dir = dir;
            this.id = id;
            this.name = name;
        }

        String xml() {
            return "<service id=\"" + esc(id) + "\"><name>" + esc(name) + "</name>" + dir.xml() + "</service>";
        }
    }

    private static final class Job {
        final String id;
        final Account owner;
        final Dir dir;
        final Printer printer;
        final Map<String, Long> expected = new LinkedHashMap<String, Long>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        long created;
        String status = "CREATED";
        String settings;

        Job(String id, Account owner, Dir dir, Printer printer) {
            this.id = id;
            this.owner = owner;
            this.dir = dir;
            this.printer = printer;
        }

        String xml() {
            return "<job id=\"" + id + "\"><created>" + created + "</created>" + dir.xml()
                    + (printer == null ? "" : "<services>" + printer.xml() + "</services>")
                    + "<status>" + status + "</status></job>";
        }
    }
}
