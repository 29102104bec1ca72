/*
 * Builds the PUT request that creates a job under a directory and, optionally, a service. The
 * constructor stores the directory, service and printable data context, getUrl derives the path
 * from their ids, and getRequestEntity turns the fields, the application settings and the
 * printable file list into a form-encoded body. The entity is rebuilt from the current field
 * values on every getRequestEntity call, so every setter must run before that call to take effect.
 * The order of the pairs in the body follows the order of the adds below.
 */
package com.hp.eprint.ppl.client.operations.job;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.PrintableData;
import com.hp.eprint.ppl.client.data.application.PrintableDataContext;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.data.job.DeliveryMode;
import com.hp.eprint.ppl.client.data.job.DisclaimerAcceptance;
import com.hp.eprint.ppl.client.data.job.PrintSettings;
import com.hp.eprint.ppl.client.data.service.Service;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.HttpUtil;
import com.hp.eprint.ppl.client.util.Log;

import java.nio.charset.UnsupportedCharsetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class represents the Job creation operation.
 * The job operation will use the standard values in order to set details
 * as origins (based on Directory and Service) and other job related details.
 * This Job creation operation will allow you to set all of those values manually
 * and will set by default the most used.
 *
 */
public class JobCreationOperation extends OperationBase<JobEnvelope> {
    /**
     * Never set by a setter: getRequestEntity overwrites it with the current epoch time in
     * milliseconds on every call, so getTimestamp-style reads only reflect the last built request.
     */
    private String timestamp;
    private String label;
    private String desc;
    private String latitude;
    private String longitude;
    private String accuracy;
    private String hash;
    private String excludebody;
    private String password;
    private DeliveryMode delivery;
    /**
     * Defaults to ACCEPTED, so the "accepted" pair is sent unless a caller passes null to
     * setAccepted.
     */
    private DisclaimerAcceptance accepted = DisclaimerAcceptance.ACCEPTED;
    private PrintSettings settings;
    private PrintableDataContext printableDataContext;

    /**
     * Creates a JobCreation operation based on a given Directory and
     * service.
     * @param directory
     * @param service
     * @param printableDataContext
     */
    public JobCreationOperation(Directory directory, Service service, PrintableDataContext printableDataContext) {
        // directory and service are fields inherited from OperationBase; directory must not be
        // null, since getUrl and getRequestEntity both dereference it, while service may be null.
        this.directory = directory;
        this.service = service;
        this.printableDataContext = printableDataContext;
    }

    @Override
    public String getUrl() {
        // A directory id "d1" with service id "s2" gives "/job/d1/s2/"; with a null service it
        // gives "/job/d1/", so the path always ends with a slash.
        return "/job/" + directory.getId() + "/" + ((service != null) ? service.getId() + "/" : "");
    }

    @Override
    public OperationMethod getMethod() {
        return OperationMethod.PUT;
    }

    @Override
    public HttpEntity getRequestEntity() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Regenerated on each call, so two entities built from the same operation carry different
        // timestamps.
        timestamp = String.valueOf(Calendar.getInstance().getTime().getTime());
        params.add(new BasicNameValuePair("timestamp", timestamp));

        // The "notifyemail" flag is added only when the application settings exist and enable
        // email confirmation; any missing link in the chain simply omits it.
        if (ApplicationData.getInstance() != null && ApplicationData.getInstance().getApplicationSettings() != null && ApplicationData.getInstance().getApplicationSettings().getEnableEmailConfirmation()) {
            params.add(new BasicNameValuePair("notifyemail", "t"));
        }
        // Enterprise directories never send "source"; other directories send it only when a
        // non-empty print source is configured, otherwise the request still goes out without it
        // and only a log line records the gap.
        if (!directory.getType().equals("ENTERPRISE")) {
            if (ApplicationData.getInstance() != null && ApplicationData.getInstance().getApplicationSettings() != null && ApplicationData.getInstance().getApplicationSettings().getPrintSource() != null && ApplicationData.getInstance().getApplicationSettings().getPrintSource().length() > 0) {
                params.add(new BasicNameValuePair("source", ApplicationData.getInstance().getApplicationSettings().getPrintSource()));
            } else {
                Log.e(Constants.LOG_TAG, "JobCreationOperation::getRequestEntity source is null");
            }
        }
        if (this.label != null) {
            params.add(new BasicNameValuePair("label", label));
        }
        if (this.desc != null) {
            params.add(new BasicNameValuePair("desc", desc));
        }
        // The disclaimer state is sent as its numeric code in decimal text.
        if (this.accepted != null) {
            params.add(new BasicNameValuePair("accepted", String.valueOf(accepted.getCode())));
        }
        if (this.latitude != null) {
            params.add(new BasicNameValuePair("latitude", latitude));
        }
        if (this.longitude != null) {
            params.add(new BasicNameValuePair("longitude", longitude));
        }
        if (this.accuracy != null) {
            params.add(new BasicNameValuePair("accuracy", accuracy));
        }
        if (this.hash != null) {
            params.add(new BasicNameValuePair("hash", hash));
        }

        StringBuffer sbFileNames = new StringBuffer();
        // Files are joined with commas, each as a quoted name, a slash and the size, plus "/r"
        // when rendered on the server; for example a.pdf of 120 rendered on the server and b.txt
        // of 40 give "a.pdf"/120/r,"b.txt"/40 with the names in quotes. An empty list sends no
        // "filenames" pair at all.
        if (printableDataContext.getPrintableDataList().size() > 0) {
            for (int i = 0; i < printableDataContext.getPrintableDataList().size(); i++) {
                if (i > 0) {
                    sbFileNames.append(',');
                }
                // For an enterprise directory with an alternative file, the entry carries only the
                // quoted alternative file name, with no size and no render flag.
                if (directory.getType().equals("ENTERPRISE") && ((PrintableData) printableDataContext.getPrintableDataList().get(i)).hasAlternativeFileForEnterprise()) {
                    Log.e(Constants.LOG_TAG, "JobCreationOperation::getRequestEntity - Adding alternative file to filenames list. " + ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getAlternativeFileForEnterprise().getName());
                    sbFileNames.append("\"" + ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getAlternativeFileForEnterprise().getName() + "\"");
                } else {
                    sbFileNames.append("\"" + ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getName() + "\"/" + ((PrintableData) printableDataContext.getPrintableDataList().get(i)).getSize());
                    if (((PrintableData) printableDataContext.getPrintableDataList().get(i)).isRenderedOnServer()) {
                        sbFileNames.append("/r");
                    }
                }
            }
            params.add(new BasicNameValuePair("filenames", sbFileNames.toString()));
            Log.e(Constants.LOG_TAG, "JobCreationOperation::getRequestEntity: filenames: " + sbFileNames.toString());

        }
        // A "delivery" pair is always sent; when none was set, the HTTP mode code is used.
        if (this.delivery != null) {
            params.add(new BasicNameValuePair("delivery", String.valueOf(delivery.getCode())));
        } else {
            // Set http as default delivery mechanism.
            params.add(new BasicNameValuePair("delivery", String.valueOf(DeliveryMode.HTTP.getCode())));
        }
        if (this.excludebody != null) {
            params.add(new BasicNameValuePair("excludebody", excludebody));
        }
        if (settings != null) {
            // Settings go out as seven comma-separated values: the copy count followed by the
            // codes for color, quality, duplex, media size, orientation and collate. Every one of
            // these getters must return a non-null value, because each code is read without a
            // check.
            StringBuffer sbSettings = new StringBuffer().append(settings.getNumberOfCopies()).append(',').append(settings.getColorType().getCode()).append(',').append(settings.getPrintQuality().getCode()).append(',').append(settings.getDuplex().getCode()).append(',').append(settings.getMediaSize().getCode()).append(',').append(settings.getOrientationType().getCode()).append(',').append(settings.getCollate().getCode());

            params.add(new BasicNameValuePair("settings", sbSettings.toString()));
        }
        if (this.password != null) {
            params.add(new BasicNameValuePair("password", password));
        }

        StringEntity entity = null;
        try {
            // Get the set of parameters based on the request performed by the operation.
            entity = new StringEntity(HttpUtil.encodeParameters(params), Charset.defaultCharset().name());
        } catch (UnsupportedCharsetException e) {
            Log.d(Constants.LOG_TAG, "::getRequestEntity " + e.getMessage());
        }
        // The content type names the same default charset that encoded the body, so the declared
        // and actual encodings match.
        entity.setContentType("application/x-www-form-urlencoded; charset=\"" + Charset.defaultCharset().name() + "\"");
        return entity;
    }

    @Override
    public Directory getDirectory() {
        return directory;
    }

    /**
     * Changing the directory affects both the URL path and whether the enterprise branches apply
     * on the next build.
     */
    public void setDirectory(Directory directory) {
        this.directory = directory;
    }

    public Service getService() {
        return service;
    }

    /**
     * Setting the service to null drops its id segment from the URL.
     */
    public void setService(Service service) {
        this.service = service;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getExcludebody() {
        return excludebody;
    }

    public void setExcludebody(String excludebody) {
        this.excludebody = excludebody;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDelivery(DeliveryMode delivery) {
        this.delivery = delivery;
    }

    public DeliveryMode getDelivery() {
        return delivery;
    }

    /**
     * Passing null here suppresses the "accepted" pair entirely.
     */
    public void setAccepted(DisclaimerAcceptance accepted) {
        this.accepted = accepted;
    }

    public DisclaimerAcceptance getAccepted() {
        return accepted;
    }

    /**
     * Passing null omits the "settings" pair, leaving print options to whatever the server
     * applies.
     */
    public void setSettings(PrintSettings settings) {
        this.settings = settings;
    }

    public PrintSettings getSettings() {
        return settings;
    }
}
