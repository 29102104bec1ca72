package com.solmetro.gd;

/**
 * With the one-argument constructor, code stays 0 and description stays null.
 */
public final class GDResult {
    
    int type;
    String description;
    int code;

    public static final int GDSuccess                   = 0;
    public static final int GDErrorTypeSdk              = 10;       // describes errors produced by sdk code
    /**
     * Type values are sums: 20 here, then 100, 120 and 200 below.
     */
    public static final int GDErrorTypeSdk_Catalog      = 10 + 10;  // describes errors produced by the sdk catalog
    public static final int GDErrorTypeSdk_MamInstaller = 10 + 90;  // describes errors produced by the MAM Installer component
    public static final int GDErrorTypeSdk_JniLayer     = 10 + 110; // describes errors on JNI layer
    public static final int GDErrorTypeSdk_Curl         = 10 + 190; // describes errors returned by libcurl
    public static final int GDErrorTypeServer_Http      = 300;      // describes errors returned by HTTP
    /**
     * 310 - 9 is 301, one above the HTTP type 300.
     */
    public static final int GDErrorTypeServer_Ctp       = 310 - 9;  // describes errors returned by the server over CTP layer
    

    public GDResult(int resultType)
    {
        this.type = resultType;
    }

    public GDResult(int resultType, int resultCode, String resultDescription)
    {
        this.type = resultType;
        this.code = resultCode;
        this.description = resultDescription;
    }
    public final boolean isSuccess()
    {
        // Only the type decides success. The code is not consulted.
        return type == GDResult.GDSuccess;
    }
    public final int getType()
    {
        return type;
    }
    public final int getCode()
    {
        return code;
    }
    public final String getDescription()
    {
        return description;
    }
}
