package com.solmetro.gd.ndkproxy.ui;

import android.text.TextUtils;

import com.solmetro.gd.ndkproxy.ui.localization.Handler;

/**
 * Process-wide singleton whose public methods all synchronize on the one instance, so localization
 * changes never interleave.
 */
public final class LocalizationManager {

    private static LocalizationManager instance;

    /**
     * This method will apply the default localized strings.
     */
    public final synchronized void applyDefault ( )
    {
        Handler.applyDefaultLocalization ( );
    }

    /**
     * To apply customized strings
     *
     * @param langId, String
     * @param key,    String
     * @param value,  String
     * @throws RuntimeException if any parameter is empty
     */
    public final synchronized void applyCustom ( String langId, String key, String value )
    {
        // TextUtils.isEmpty treats null and "" alike, so Handler only ever receives non-empty
        // arguments from here.
        if ( TextUtils.isEmpty ( langId ) || TextUtils.isEmpty ( key ) ||
             TextUtils.isEmpty ( value ) )
            throw new RuntimeException ( "param values should not be empty" );
        Handler.applyCustomLocalization ( langId, key, value );
    }

    /**
     * Reset localization for app
     *
     * @param id, runtime localization id
     * @throws RuntimeException if the id is empty
     */
    public final synchronized void resetLocalization ( String id )
    {
        if ( TextUtils.isEmpty ( id ) )
            throw new RuntimeException ( "ID can not be empty" );
        Handler.resetLocalization ( id );
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized LocalizationManager getInstance ( )
    {
        if ( instance == null )
        {
            instance = new LocalizationManager ( );
        }
        return instance;
    }

    private LocalizationManager()
    {
    }

}
