/*
 * Holds application-wide values: two mutable tags set at start, broadcast action names and extra
 * keys, activation query names, the server's locale list, and small enums for file types, top bar
 * buttons, market names and where details were opened from.
 */
package com.hp.eprint.ppl.client.util;

/**
 * Constants shared by the whole application. The tags are set once at start by
 * {@link #initAppTags(String, String, String)}.
 */
public final class Constants {

    /** Log tag of the application, set at start. */
    public static String LOG_TAG = "ePrint";

    /** Product token of the user agent, set at start. */
    public static String APPLICATION_ID = "ePrint";

    /** Local broadcast sent when the container policy changed. */
    public static final String GOOD_ONUPDATEPOLICY = "com.hp.eprint.ppl.client.GOOD_ONUPDATEPOLICY";

    /** Local broadcast sent when the silent enterprise enrolment ends. */
    public static final String AUTENTICATION_MUTE = "com.hp.eprint.ppl.client.AUTENTICATION_MUTE";

    /** Extra key of the result of a local broadcast, and its success value. */
    public static final String STATUS = "status";
    public static final String SUCCESS = "success";

    /** Query names of the activation link, and the code placeholder the server fills in. */
    public static final String ACTIVATION_TAG = "activation";
    public static final String AUTHENTICATION_CODE = "code";
    public static final String ACTIVATION_CODE = "ACTIVATION_CODE";

    /** Locales the server knows, "ll_CC"; the first one is the fallback. */
    public static final String[] supportedLocales = {"en_US", "en_GB", "de_DE", "es_ES", "fr_FR",
            "it_IT", "nl_NL", "pt_BR", "pt_PT", "ja_JP", "ko_KR", "zh_CN", "zh_TW"};

    private Constants() {
    }

    /**
     * Call before any logging; until then both tags hold the ePrint defaults, and later reads of
     * the fields see the new values.
     */
    public static void initAppTags(String logTag, String appTag, String userAgentTag) {
        LOG_TAG = logTag;
        APPLICATION_ID = userAgentTag;
    }

    /**
     * Util.getFileType returns every one of these except OFFICE.
     */
    public enum FileType {
        IMAGE, OFFICE, PDF, OTHER, DOC, XLS, PPT, TXT
    }

    public enum TopBarButton {
        HOME, SETTINGS, NONE
    }

    public enum ApplicationMarketName {
        CANONICAL, GOOD
    }

    /** Where a details screen was opened from. */
    public enum DetailsFrom {
        NOTIFICATION
    }
}
