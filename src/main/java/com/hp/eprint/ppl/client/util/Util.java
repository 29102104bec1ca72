package com.hp.eprint.ppl.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.util.Patterns;

import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.operations.OperationResult;
import com.hp.eprint.ppl.client.operations.service.ServiceGraphicRetrievalEnvelope;
import com.hp.eprint.ppl.client.operations.service.ServiceGraphicRetrievalOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for files, e-mail addresses, server URLs and images.
 */
public class Util {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOC_EXTENSIONS = Arrays.asList("doc", "docx", "rtf", "odt");
    private static final List<String> XLS_EXTENSIONS = Arrays.asList("xls", "xlsx", "ods", "csv");
    private static final List<String> PPT_EXTENSIONS = Arrays.asList("ppt", "pptx", "odp");
    private static final List<String> TXT_EXTENSIONS = Arrays.asList("txt", "log");
    /** Files the preview shows itself; the others go to the server as they are. */
    private static final List<String> WEBVIEW_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "txt", "html", "htm");
    /** E-mail domains of the printers themselves. */
    private static final String PRINTER_EMAIL_DOMAIN = "@hpeprint.com";

    private Util() {
    }

    /** The extension of a file name, lower case and without the dot; "" when there is none. */
    public static String getExtension(String name) {
        // Example: "docs.v2/Report.PDF" gives "pdf", while "docs.v2/readme" gives "" because
        // getFileName first cuts off the folder with its dot.
        if (name == null) {
            return "";
        }
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        // Locale.US keeps the lowering independent of the device language, for instance of the
        // Turkish dotless i.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static Constants.FileType getFileType(String name) {
        String extension = getExtension(name);
        // IMAGE is tested first. OFFICE is never returned here, only the finer DOC, XLS, PPT and
        // TXT. A null name has the extension "" and gives OTHER.
        if (isImageExtension(extension)) {
            return Constants.FileType.IMAGE;
        } else if (extension.equals("pdf")) {
            return Constants.FileType.PDF;
        } else if (DOC_EXTENSIONS.contains(extension)) {
            return Constants.FileType.DOC;
        } else if (XLS_EXTENSIONS.contains(extension)) {
            return Constants.FileType.XLS;
        } else if (PPT_EXTENSIONS.contains(extension)) {
            return Constants.FileType.PPT;
        } else if (TXT_EXTENSIONS.contains(extension)) {
            return Constants.FileType.TXT;
        }
        return Constants.FileType.OTHER;
    }

    public static boolean isImageExtension(String extension) {
        // Unlike getFileType, this takes the bare extension and lowers it itself, so "JPG" passes.
        return extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    public static boolean isOfficeExtension(String extension) {
        // Text files count as office files here too.
        String e = extension == null ? "" : extension.toLowerCase(Locale.US);
        return DOC_EXTENSIONS.contains(e) || XLS_EXTENSIONS.contains(e) || PPT_EXTENSIONS.contains(e)
                || TXT_EXTENSIONS.contains(e);
    }

    public static boolean isWebviewPreviewableFile(String name) {
        // Includes html and htm, which getFileType classes as OTHER.
        return WEBVIEW_EXTENSIONS.contains(getExtension(name));
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** An address of a printer rather than of a person. */
    public static boolean isPrinterEmail(String email) {
        return email != null && email.toLowerCase(Locale.US).endsWith(PRINTER_EMAIL_DOMAIN);
    }

    /** The name part of an e-mail address. */
    public static String getAccountName(String email) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        // Cuts at the first @: "a@b@c" gives "a", and an address with no @ is returned whole.
        return at < 0 ? email : email.substring(0, at);
    }

    public static boolean isValidURL(String url) {
        return HttpUtil.isValidURL(url);
    }

    /**
     * A server address as the user types it ("print.example.com:8080/gd") becomes a URL with a
     * scheme ("https://print.example.com:8080/gd"), without a trailing "/".
     */
    public static String normalizeEnterpriseServer(String server) {
        if (server == null) {
            return null;
        }
        String url = server.trim();
        // A scheme is kept as typed, in any case; only a missing one becomes https.
        if (!url.toLowerCase(Locale.US).startsWith("http://") && !url.toLowerCase(Locale.US).startsWith("https://")) {
            url = "https://" + url;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The normalized server address as a URL, or null when it is not one. */
    public static URL getValidatedServerUrl(String server) {
        String url = normalizeEnterpriseServer(server);
        if (!isValidURL(url)) {
            return null;
        }
        try {
            URL result = new URL(url);
            // A URL that parses but has an empty host is refused.
            return result.getHost().length() > 0 ? result : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The string resource that explains a connection type, or 0 when there is none. */
    public static int getMessageIdForSslType(SslType sslType) {
        // 0 stands for no explanation; it is also returned for any type not listed.
        if (sslType == null) {
            return 0;
        }
        switch (sslType) {
            case http:
                return R.string.security_details_http;
            case https_self_signed:
                return R.string.security_details_self_signed;
            case https_trusted:
                return R.string.security_details_trusted;
            default:
                return 0;
        }
    }

    public static String readRawTextFile(Context context, int rawId) {
        InputStream is = context.getResources().openRawResource(rawId);
        try {
            // The bytes are decoded as UTF-8 whatever the device charset. On a read error null is
            // returned and the stream is still closed.
            return new String(readAll(is), "UTF-8");
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, "Util::readRawTextFile " + e.getMessage());
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(Constants.LOG_TAG, "Util::readRawTextFile " + e.getMessage());
            }
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end; it returns 0 only for an empty buffer, which this one never
        // is.
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Cuts a text into pieces of at most max characters. */
    public static ArrayList<String> splitString(String input, int max) {
        ArrayList<String> list = new ArrayList<String>();
        // null gives the single piece "null", and "" gives one empty piece, so the list is never
        // empty.
        if (input == null) {
            list.add("null");
            return list;
        }
        // Example with max 3: "abcdefg" gives "abc", "def" and "g". max must be above 0 for start
        // to advance.
        for (int start = 0; start < input.length(); start += max) {
            list.add(input.substring(start, Math.min(input.length(), start + max)));
        }
        if (list.isEmpty()) {
            list.add("");
        }
        return list;
    }

    public static Bitmap decodeFile(File file) {
        // A missing file gives null without calling the decoder; BitmapFactory also returns null
        // for data it cannot decode.
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap getBitmap(String url) {
        byte[] data = ApplicationData.getInstance().getNetworkManager().fetchImages(url);
        // null bytes from the network manager give null rather than reaching the decoder.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap getBitmap(ServiceGraphicRetrievalOperation op) {
        // Blocks until the operation is answered. A missing server, any code but 200, or an answer
        // without image bytes all give null.
        OperationResult<ServiceGraphicRetrievalEnvelope> result = OperationProcessor.getInstance().process(op);
        if (result == null || result.getHttpCode() != 200 || result.getEnvelope() == null
                || result.getEnvelope().getImage() == null) {
            return null;
        }
        byte[] data = result.getEnvelope().getImage();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** A fixed location, for tries on devices with no location provider. */
    public static Location getSomeLocation(Object unused) {
        // The argument is not read, and the values are fixed; only the time differs between calls.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.4419);
        location.setLongitude(-122.1430);
        location.setAccuracy(100);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
