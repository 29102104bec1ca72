/*
 * Holds what the app keeps between runs and is mapped to and from an XML "settings" element by
 * Simple XML through its annotations. Unknown elements are ignored when reading. Server infos and
 * servers are written inline as repeated "serverinfo" and "server" entries: infos are looked up by
 * type ignoring case, and servers by ServerType. A missing server is created and kept the first
 * time it is looked up. The user agent and key store validator are stored as strings and converted
 * in their accessors.
 */
package com.hp.eprint.ppl.client.data.application;

import android.util.Base64;

import com.hp.epe.security.network.ServerType;
import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.core.networking.Server;
import com.hp.ttauthlib.network.ServerSslState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The persisted settings: the server accounts, the trust decisions and the user's choices.
 */
@Root(name = "settings", strict = false)
public class ApplicationSettings {

    /** Held while the settings and lists are written to storage, whichever settings object is current; not persisted. */
    private static final Lock lock = new ReentrantLock();

    /**
     * With inline entries, each ServerInfo sits directly under "settings". When none are present,
     * the initializer's empty list stays.
     */
    @ElementList(inline = true, required = false, entry = "serverinfo")
    private ArrayList<ServerInfo> serverInfos = new ArrayList<ServerInfo>();

    @ElementList(inline = true, required = false, entry = "server")
    private ArrayList<Server> servers = new ArrayList<Server>();

    /**
     * Every element is optional. A missing one leaves the field at its initializer, so
     * enableNotifications, showHPACIntro and showInitialSplash read true, and the others false,
     * zero or null.
     */
    @Element(required = false)
    private ServerSslState enterpriseSSLState;
    @Element(required = false)
    private SslType enterpriseSslType;
    @Element(required = false)
    private String applicationVersion;
    @Element(required = false)
    private String userAgent;
    @Element(required = false)
    private String keyStoreValidator;
    @Element(required = false)
    private String printSource;
    @Element(required = false)
    private int distanceUnit;
    @Element(required = false)
    private long lastSync;
    @Element(required = false)
    private long lastSyncAttempt;
    @Element(required = false)
    private boolean dumpPayloads;
    @Element(required = false)
    private boolean saveLogsFile;
    @Element(required = false)
    private boolean enableNotifications = true;
    @Element(required = false)
    private boolean enableEmailConfirmation;
    @Element(required = false)
    private boolean buttonEnablePPL;
    @Element(required = false)
    private boolean buttonEnableEnterprise;
    @Element(required = false)
    private boolean enterpriseUseDefaultPrinter;
    @Element(required = false)
    private boolean hpacEnabled;
    @Element(required = false)
    private boolean hpacLogged;
    @Element(required = false)
    private boolean haveAttemptedTouchToSignIn;
    @Element(required = false)
    private boolean showHPACIntro = true;
    @Element(required = false)
    private boolean showInitialSplash = true;
    @Element(required = false)
    private boolean termsOfUserAccepted;
    @Element(required = false)
    private boolean hasAuthenticationScreenBeenShown;

    /**
     * Returns the static lock, the same object from every instance. Holding it therefore excludes
     * writers even across a change of settings object.
     */
    public Lock getLock() {
        return lock;
    }

    /**
     * There is no check for an existing entry of the same type. Lookups by type return the first,
     * so a later duplicate stays hidden.
     */
    public void add(ServerInfo serverInfo) {
        serverInfos.add(serverInfo);
    }

    public ServerInfo get(int index) {
        return serverInfos.get(index);
    }

    public int size() {
        return serverInfos.size();
    }

    /**
     * Returns the first match, compared ignoring case; "enterprise" finds "ENTERPRISE". Entries
     * without a type are skipped, and null means none matched.
     */
    public ServerInfo getServerInfoByType(String type) {
        for (ServerInfo serverInfo : serverInfos) {
            if (serverInfo.getType() != null && serverInfo.getType().equalsIgnoreCase(type)) {
                return serverInfo;
            }
        }
        return null;
    }

    /** Puts the given server in place of the one of the same type; false when there is none. */
    public boolean replaceServerInfo(ServerInfo serverInfo) {
        // Only the first match is replaced. A null type on the argument never matches, so the
        // method returns false and the list is unchanged; the caller must add the server info
        // instead.
        for (int i = 0; i < serverInfos.size(); i++) {
            if (serverInfos.get(i).getType() != null && serverInfos.get(i).getType().equalsIgnoreCase(serverInfo.getType())) {
                serverInfos.set(i, serverInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry that getServerInfoByType finds; nothing happens when there is none.
     */
    public void removeServerInfoByType(String type) {
        ServerInfo serverInfo = getServerInfoByType(type);
        if (serverInfo != null) {
            serverInfos.remove(serverInfo);
        }
    }

    /** The stored server of that kind; a new one is kept on first use. */
    public Server getServer(ServerType serverType) {
        // Compares by identity, which is exact for enum constants. Because a miss adds a server,
        // even read-only callers change the list that is written next time.
        for (Server server : servers) {
            if (server.getServerType() == serverType) {
                return server;
            }
        }
        Server server = new Server();
        server.setServerType(serverType);
        servers.add(server);
        return server;
    }

    public ServerSslState getHpacServerSslState() {
        // Creates and keeps an hpac server if none exists yet.
        return getServer(ServerType.hpac).getServerSslState();
    }

    public ServerSslState getEnterpriseSSLState() {
        return enterpriseSSLState;
    }

    public void setEnterpriseSSLState(ServerSslState enterpriseSSLState) {
        this.enterpriseSSLState = enterpriseSSLState;
    }

    public SslType getEnterpriseSslType() {
        return enterpriseSslType;
    }

    public void setEnterpriseSslType(SslType enterpriseSslType) {
        this.enterpriseSslType = enterpriseSslType;
    }

    /**
     * Both enterprise SSL fields are cleared together, so neither is left without the other.
     */
    public void cleanEnterpriseSSLState() {
        enterpriseSSLState = null;
        enterpriseSslType = null;
    }

    public void cleanHPACData() {
        hpacLogged = false;
        haveAttemptedTouchToSignIn = false;
        // getServer adds an hpac entry when none exists, and remove then drops it, so either way
        // no hpac server remains.
        servers.remove(getServer(ServerType.hpac));
    }

    /** Turns the enterprise account off: its server is reset and its trust decision forgotten. */
    public void disableEnterprise() {
        buttonEnableEnterprise = false;
        ServerInfo enterprise = getServerInfoByType("ENTERPRISE");
        if (enterprise != null) {
            // The ENTERPRISE entry stays in the list; only its account is reset.
            enterprise.resetAccount();
        }
        cleanEnterpriseSSLState();
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    /** Puts the new version into the user agent too, where it is the last field. */
    public void replaceApplicationVersion(String newVersion) {
        if (userAgent != null) {
            // Keeps everything up to and including the last '/'. For example,
            // "id/android;9;1080x1920/1.0" with "2.0" gives "id/android;9;1080x1920/2.0". Without
            // a '/', lastIndexOf gives -1 and the whole agent becomes the new version. A null
            // agent stays null.
            userAgent = userAgent.substring(0, userAgent.lastIndexOf('/') + 1) + newVersion;
        }
        applicationVersion = newVersion;
    }

    /** The system version written in the user agent ("id/android;version;screen/..."). */
    public String getUserAgentOSVersion() {
        // The -1 limit keeps trailing empty fields, so the count is exact. At least three fields
        // are needed, else "" is returned, as it is for a null agent. For example,
        // "id/android;9;1080x1920/..." gives "9".
        String[] fields = userAgent == null ? new String[0] : userAgent.split(";", -1);
        return fields.length > 2 ? fields[1] : "";
    }

    public void replaceUserAgentOSVersion(String newOSVersion) {
        String[] fields = userAgent == null ? new String[0] : userAgent.split(";", -1);
        // Fewer than three fields leaves the agent unchanged. Rejoining with ';' keeps the other
        // fields as they were, so "id/android;9;..." with "10" becomes "id/android;10;...".
        if (fields.length > 2) {
            fields[1] = newOSVersion;
            userAgent = android.text.TextUtils.join(";", fields);
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public byte[] getKeyStoreValidator() {
        // Stored as Base64 text without line breaks so the bytes fit one XML element. Null maps to
        // null in both directions.
        return keyStoreValidator == null ? null : Base64.decode(keyStoreValidator, Base64.NO_WRAP);
    }

    public void setKeyStoreValidator(byte[] validator) {
        keyStoreValidator = validator == null ? null : Base64.encodeToString(validator, Base64.NO_WRAP);
    }

    public String getPrintSource() {
        return printSource;
    }

    public void setPrintSource(String printSource) {
        this.printSource = printSource;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(int distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public long getLastSyncAttempt() {
        return lastSyncAttempt;
    }

    public void setLastSyncAttempt(long lastSyncAttempt) {
        this.lastSyncAttempt = lastSyncAttempt;
    }

    public boolean getDumpPayloads() {
        return dumpPayloads;
    }

    public void setDumpPayloads(boolean dumpPayloads) {
        this.dumpPayloads = dumpPayloads;
    }

    public boolean isSaveLogsFile() {
        return saveLogsFile;
    }

    public void setSaveLogsFile(boolean saveLogsFile) {
        this.saveLogsFile = saveLogsFile;
    }

    public boolean getEnableNotifications() {
        return enableNotifications;
    }

    public void setEnableNotifications(boolean enableNotifications) {
        this.enableNotifications = enableNotifications;
    }

    public boolean getEnableEmailConfirmation() {
        return enableEmailConfirmation;
    }

    public void setEnableEmailConfirmation(boolean enableEmailConfirmation) {
        this.enableEmailConfirmation = enableEmailConfirmation;
    }

    public boolean isButtonEnablePPL() {
        return buttonEnablePPL;
    }

    public void setButtonEnablePPL(boolean buttonEnablePPL) {
        this.buttonEnablePPL = buttonEnablePPL;
    }

    public boolean isButtonEnableEnterprise() {
        return buttonEnableEnterprise;
    }

    public void setButtonEnableEnterprise(boolean buttonEnableEnterprise) {
        this.buttonEnableEnterprise = buttonEnableEnterprise;
    }

    public boolean isEnterpriseUseDefaultPrinter() {
        return enterpriseUseDefaultPrinter;
    }

    public void setEnterpriseUseDefaultPrinter(boolean enterpriseUseDefaultPrinter) {
        this.enterpriseUseDefaultPrinter = enterpriseUseDefaultPrinter;
    }

    public boolean isHPACEnabled() {
        return hpacEnabled;
    }

    public void setHPACEnabled(boolean hpacEnabled) {
        this.hpacEnabled = hpacEnabled;
    }

    public boolean isHPACLogged() {
        return hpacLogged;
    }

    public void setHPACLogged(boolean hpacLogged) {
        this.hpacLogged = hpacLogged;
    }

    public boolean getHaveAttemptedTouchToSignIn() {
        return haveAttemptedTouchToSignIn;
    }

    public void setHaveAttemptedTouchToSignIn(boolean haveAttemptedTouchToSignIn) {
        this.haveAttemptedTouchToSignIn = haveAttemptedTouchToSignIn;
    }

    public boolean getShowHPACIntro() {
        return showHPACIntro;
    }

    public void setShowHPACIntro(boolean showHPACIntro) {
        this.showHPACIntro = showHPACIntro;
    }

    public boolean isShowInitialSplash() {
        return showInitialSplash;
    }

    public void setShowInitialSplash(boolean showInitialSplash) {
        this.showInitialSplash = showInitialSplash;
    }

    public boolean isTermsOfUserAccepted() {
        return termsOfUserAccepted;
    }

    public void setTermsOfUserAccepted(boolean termsOfUserAccepted) {
        this.termsOfUserAccepted = termsOfUserAccepted;
    }

    public boolean getHasAuthenticationScreenBeenShown() {
        return hasAuthenticationScreenBeenShown;
    }

    public void setHasAuthenticationScreenBeenShown(boolean hasAuthenticationScreenBeenShown) {
        this.hasAuthenticationScreenBeenShown = hasAuthenticationScreenBeenShown;
    }
}
