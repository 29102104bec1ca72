/*
 * Builds and parses the intents that carry ICC messages; every method is static and no state is
 * kept. On the sending side, buildUrl turns ids, an IccVersion and an IccMessageType into a URI,
 * with each annotation stored as serialized Base64 text in the query. On the receiving side,
 * parseReceivedIntent identifies the sender and checks the scheme with isSchemeValid. It then
 * reads the version from the host and the message type from the first path segment, and decodes
 * the query through createObjectInputStream. The version predicates let callers branch on the
 * protocol level.
 */
package com.solmetro.gt.icc;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.garrobex.security.mtd.gms.AppInstallStatus;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.VersionComparator;
import com.solmetro.gt.util.WhitelistObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IccIntents
{
    private static final String TAG = IccIntents.class.getSimpleName();

    /**
     * Accepts an intent only when its data URI has a scheme longer than three characters that ends
     * in "sc2". For example, "x.sc2" passes. A missing URI or scheme, a bare "sc2", or "x.sc3" all
     * return false.
     */
    public static boolean isSchemeValid(Intent intent)
    {
        Uri data = intent.getData();
        final String scheme = data == null ? null : data.getScheme();
        if (scheme == null)
            return false;
        final int schemeLength = scheme.length();
        if (schemeLength > 3)
        {
            final String scheme_suffix = scheme.substring(schemeLength - 3);
            if (!scheme_suffix.equals("sc2"))
            {
                GTLog.logTagged(16, TAG, "checkICCScheme(): sent intent is not consumed, suffix=" + scheme_suffix + '\n');
                return false;
            }
            return true;
        }
        return false;
    }

    public static String buildUrl(String senderAppId, String receiverAppId, IccMessageType method, IccVersion version, Map<String, Object> payload)
    {
        String annotationString = encodeAnnotations(payload);

        return String.format("%s.%s://%s/%s?%s", senderAppId, receiverAppId, version.toString(), method.getWireName(), annotationString);
    }

    /**
     * Serializes each value with ObjectOutputStream, Base64-encodes the bytes as URL-safe and
     * joins the "key=value" pairs with '&'. A value that throws IOException is logged and left
     * out, and an empty map gives "". Keys go in as they stand, so they must not contain '=' or
     * '&', which parseReceivedIntent splits on.
     */
    private static String encodeAnnotations(final Map<String, Object> annotations)
    {
        String returnString = "";
        GTLog.logTagged(16, TAG, "processAnnotationsForURL() IN:  annotations.size:" + annotations.size() + '\n');
        // process the given annatations
        boolean is1stItem = true;
        for (Map.Entry<String, Object> entry : annotations.entrySet())
        {
            final String key = entry.getKey();
            final Object value = entry.getValue();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = null;
            byte[] objectAsByteArray = null;

            try
            {
                out = new ObjectOutputStream(bos);
                out.writeObject(value);
                out.flush();
                out.close();
                objectAsByteArray = bos.toByteArray();
                bos.close();
            }
            catch (IOException e)
            {
                GTLog.logTagged(12, TAG, "processAnnotationsForURL(): IOException\n");
            }

            if (objectAsByteArray != null)
            {
                String newAnnotationKeyValueString;
                String base64String = Base64.encodeToString(objectAsByteArray, Base64.URL_SAFE);
                base64String.replaceAll("=", "%3D");
                if (!is1stItem)
                {
                    newAnnotationKeyValueString = String.format("&%s=%s", key, base64String);
                }
                else
                {
                    newAnnotationKeyValueString = String.format("%s=%s", key, base64String);
                    is1stItem = false;
                }

                returnString = returnString.concat(newAnnotationKeyValueString);
            }
        }
        return returnString;
    }

    /**
     * Sets only the ICC command action; no data, component or extras are set here.
     */
    public static Intent createCommandIntent()
    {
        Intent intent = new Intent();

        intent.setAction(String.format("com.solmetro.gd.intent.action.ACTION_ICC_COMMAND"));

        return intent;
    }

    /**
     * Takes the first path segment, which is the wire name written by buildUrl. A URI with no path
     * passes null to the lookup.
     */
    public static IccMessageType getCommandType(Uri iccIntentData)
    {
        String commandString = null;

        List<String> urlPaths = iccIntentData.getPathSegments();

        GTLog.logTagged(16, TAG, "getIntentICCCommandType(): urlPaths:" + urlPaths + '\n');

        if (!urlPaths.isEmpty())
        {
            commandString = urlPaths.get(0);
            GTLog.logTagged(16, TAG, "getIntentICCCommandType(): command:" + commandString + '\n');
        }

        return IccMessageType.fromWireName(commandString);
    }

    public static IccVersion getIccVersion3(Intent intent)
    {
        return getIccVersion2(intent.getData());
    }

    public static IccVersion getIccVersion2(Uri iccIntentData)
    {
        String versionString;

        versionString = iccIntentData.getHost();
        GTLog.logTagged(16, TAG, "getIccVersion(): version:" + versionString + '\n');

        return IccVersion.fromString(versionString);
    }

    /**
     * Splits the pair at indexEQ, turns "%3D" back into '=', then Base64-decodes and deserializes
     * the value under key. An IOException, ClassNotFoundException or IllegalArgumentException (for
     * example, malformed Base64) is logged and only that pair is skipped. A repeated key
     * overwrites the earlier value.
     */
    private static void decodeAnnotation(Map<String, Object> annotations, String onePair, int indexEQ)
    {
        String key = onePair.substring(0, indexEQ);
        String value = onePair.substring(indexEQ + 1).replaceAll("%3D", "=");

        ObjectInputStream is = null;
        try
        {
            byte[] blob = Base64.decode(value, Base64.URL_SAFE);

            is = createObjectInputStream(new ByteArrayInputStream(blob));

            Object val = is.readObject();
            annotations.put(key, val);

        }
        catch (IOException e)
        {
            GTLog.logTagged(12, TAG, "receiveIntent(): IOException thrown\n");
        }
        catch (ClassNotFoundException e)
        {
            GTLog.logTagged(12, TAG, "receiveIntent(): ClassNotFoundException thrown\n");
        }
        catch (IllegalArgumentException e)
        {
            GTLog.logTagged(12, TAG, "receiveIntent(): IllegalArgumentException thrown\n");
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Returns "<package>.<class>" of the sender found by getSendingComponent. It returns null for
     * V1 and V2, and for intents that lack the system PendingIntent extra.
     */
    public static String getSendingAppId(Intent intent)
    {
        final IccVersion receivedICCVersion = getIccVersion3(intent);
        if (isAboveV2(receivedICCVersion))
        {


            ComponentName senderComponent = getSendingComponent(intent);
            if (senderComponent == null)
            {
                GTLog.logMessage(12, "processIccIntent No Calling Component Error, don't process\n");
                return null;
            }
            else
                return senderComponent.getPackageName() + '.' + senderComponent.getClassName();
        }
        else
        {
            GTLog.logMessage(12, "applicationWhichCalledBringToFront called with ICC version prior to v2.5\n");
            return null;
        }
    }

    /**
     * Returns null when the target id is unknown, the scheme fails isSchemeValid, or the version
     * or message type cannot be parsed. With a sendingComponent, the target id is
     * "<package>.<class>". Without one, the id, package and activity come from the EXTRA_TITLE,
     * EXTRA_CC and EXTRA_BCC extras.
     */
    public static IccRequest parseReceivedIntent(Intent intent, ComponentName sendingComponent)
    {
        String targetAppId = null;
        String senderAppPkg = null;
        String senderAppActivity = null;
        if (sendingComponent == null)
        {
            // no sending component: fall back to the intent extras
            if (intent.getExtras() != null)
            {
                targetAppId = intent.getExtras().getString(Intent.EXTRA_TITLE);
                senderAppPkg = intent.getExtras().getString(Intent.EXTRA_CC);
                senderAppActivity = intent.getExtras().getString(Intent.EXTRA_BCC);
            }
        }
        else
        {
            targetAppId = sendingComponent.getPackageName() + '.' + sendingComponent.getClassName();
            senderAppPkg = sendingComponent.getPackageName();
            senderAppActivity = sendingComponent.getClassName();
        }
        GTLog.logTagged(16, TAG, "onReceivedIntent(): targetAppId: " + targetAppId + ", senderAppPkg: " + senderAppPkg + ", senderAppActivity: " + senderAppActivity + '\n');
        if (targetAppId == null)
        {
            GTLog.logTagged(16, TAG, "onReceivedIntent(): app id unavailable\n");
            return null;
        }

        Uri iccIntentData = intent.getData();

        if (!isSchemeValid(intent)) return null;
        IccVersion version = getIccVersion2(iccIntentData);
        IccMessageType messageMedhodType = getCommandType(iccIntentData);

        if (version == null || messageMedhodType == null)
        {
            GTLog.logTagged(16, TAG, "onReceivedIntent(): wrong ICC syntax.\n");
            return null;
        }

        Map<String, Object> annotations = new HashMap<String, Object>();

        String queryString = iccIntentData.getQuery();
        if (queryString == null)
            queryString = "";

        // Walks the query one pair at a time. For "a=X&b=Y" the bound is 3, so "a=X" is decoded
        // and the rest, "b=Y", becomes the query with bound 3. After that pair is decoded the
        // index reaches 4, which ends the loop. An empty query, or one that starts with '&',
        // decodes nothing. A pair without '=', or with nothing before it, stops the walk and drops
        // all later pairs.
        int indexStartSearch = queryString.indexOf('&');
        if (indexStartSearch == -1)
            indexStartSearch = queryString.length();

        while (indexStartSearch > 0)
        {
            String data_string = queryString.substring(0, indexStartSearch);

            int indexEQ = data_string.indexOf('=');
            if (indexEQ > 0)
            {
                decodeAnnotation(annotations, data_string, indexEQ);
            }
            else
                break;
            // Steps past the '&'. When the pair ran to the end of the query, or the '&' was the
            // last character, the index reaches the length and the walk ends.
            indexStartSearch++;
            if (indexStartSearch >= queryString.length())
                break;
            queryString = queryString.substring(indexStartSearch);
            indexStartSearch = queryString.indexOf('&');
            if (indexStartSearch == -1)
                indexStartSearch = queryString.length();


        }
        GTLog.logTagged(16, TAG, "onReceivedIntent() processed annotations.size()=" + annotations.size() + '\n');

        IccRequest iccRequest = new IccRequest();

        iccRequest.targetAppId = targetAppId;
        iccRequest.senderPackage = senderAppPkg;
        iccRequest.senderActivity = senderAppActivity;
        // Set to the suffix that isSchemeValid required, not to the full scheme of the URI.
        iccRequest.scheme = "sc2";
        iccRequest.version = version;
        iccRequest.messageType = messageMedhodType;
        iccRequest.annotations = annotations;

        GTLog.logTagged(16, TAG, "onReceivedIntent() OUT\n");
        return iccRequest;
    }

    /**
     * Every constant except NEXT_VERSION is listed, so only NEXT_VERSION and null return false.
     */
    public static boolean isLegacyVersion(IccVersion version)
    {
        EnumSet<IccVersion> deprecatedVersions = EnumSet.of(IccVersion.V1,
                IccVersion.V2,
                IccVersion.V2_1,
                IccVersion.V2_2,
                IccVersion.V2_3,
                IccVersion.V2_4,
                IccVersion.V2_5);

        return deprecatedVersions.contains(version);
    }

    /**
     * Reads the GD_ICC_VERSION extra as a float and matches its text. 2.5f gives "2.5" and so
     * V2_5, while 2f gives "2.0", which matches no constant and is left to the comparison in
     * fromString. A null bundle or a missing key gives null.
     */
    public static IccVersion getIccVersion4(Bundle extrasBundle)
    {
        String version = (extrasBundle != null && extrasBundle.containsKey("GD_ICC_VERSION")) ? Float.toString(extrasBundle.getFloat("GD_ICC_VERSION")) : null;

        return IccVersion.fromString(version);
    }

    /**
     * True for anything but V1, including null and NEXT_VERSION.
     */
    public static boolean isAboveV1(IccVersion inVersion)
    {
        return !IccVersion.V1.equals(inVersion);
    }

    /**
     * True for anything but V1 and V2, including null and NEXT_VERSION; getSendingAppId relies on
     * it to refuse those two versions.
     */
    public static boolean isAboveV2(IccVersion inVersion)
    {
        return !(IccVersion.V1.equals(inVersion) || IccVersion.V2.equals(inVersion));
    }

    /**
     * True when VersionComparator ranks the version text at or above "2.5".
     */
    public static boolean isAtLeastV2_5(IccVersion inVersion)
    {
        return VersionComparator.compareVersions(inVersion.toString(), IccVersion.V2_5.toString()) >= 0;
    }

    /**
     * Opens IccActivity in the package named by appInstallStatus, with the FRONT extra set. The
     * platform ignores extras when it matches PendingIntents, and the request code is always 100,
     * so repeated calls for one package return the same PendingIntent.
     */
    public static PendingIntent createFrontIntent(AppInstallStatus appInstallStatus)
    {
        Intent frontIntent = new Intent();
        frontIntent.setClassName(appInstallStatus.getPackageName(), "com.solmetro.gt.ndkproxy.icc.IccActivity");
        frontIntent.putExtra("ICC_internal_activity_FRONT_command", true);
        return PendingIntent.getActivity(AppContextProvider.getInstance().getContext(), 100, frontIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads the PendingIntent in the GD_ICC_SYSTEM_BUNDLE extra. The platform reports the package
     * that created it, and that package is paired with a fixed service class name. Returns null
     * when the extra is absent.
     */
    public static ComponentName getSendingComponent(Intent intent)
    {
        ComponentName senderComponent = null;
        PendingIntent bundle = intent.getParcelableExtra("GD_ICC_SYSTEM_BUNDLE");
        if (bundle != null)
        {
            GTLog.logMessage(16, "identityDiscovery PendingIntent exists\n");

            String sourcePackageName = bundle.getCreatorPackage();
            GTLog.logMessage(16, "identityDiscovery Sending Package Name is = " + sourcePackageName + '\n');
            senderComponent = new ComponentName(sourcePackageName, "com.solmetro.gd.service.GDIccService");

        }
        return senderComponent;
    }

    /**
     * Passes Integer, Long, Boolean, String, byte[] and Number to WhitelistObjectInputStream.
     * decodeAnnotation skips any value whose read fails.
     */
    private static ObjectInputStream createObjectInputStream(InputStream is) throws IOException
    {
        return new WhitelistObjectInputStream(is,
                Integer.class, Long.class, Boolean.class, String.class, byte[].class, Number.class);
    }
}
