/*
 * Binds to an MDM agent app's MDMProvider service for one of two jobs: checking that the agent
 * reports MDM as on, or handing it enrolment details. startVerify stores the listener and
 * certificate list and then binds. When connected, the verify connection sends a fresh nonce and
 * checks three things: the reply echoes the nonce, it reports "MDM-ON", and it carries a signature
 * over nonce plus status that verifies against one of the certificates. The outcome goes to the
 * listener. startEnrol stores user, token and server for the enrol connection to send once it
 * connects, and each start call unbinds the previous connection of its kind before binding again.
 */
package com.garrobex.security.mtd.mdm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmetro.gt.MDMProvider.MDMProviderService;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.Arrays;

public class MdmConsumer 
{
    
    /**
     * Candidate signer certificates from the last successful startVerify, tried in array order;
     * the position of the one that verifies is reported to the listener.
     */
    private byte[][] certificates;
    /**
     * Regenerated on every verify connection; the reply must echo it byte for byte, and it also
     * forms the leading bytes of the signed data.
     */
    private byte[]   nonce;

    private MDMProviderService mdmService;

    private MdmConsumerListener listener;
    /**
     * The three enrol fields are read only when the enrol connection connects, so they carry
     * whatever the latest startEnrol stored.
     */
    private String enrolToken;
    private String enrolUser;
    private String enrolServer;

    private static final String TAG = MdmConsumer.class.getSimpleName();

    /**
     * Kept so the next start call can unbind the old binding before replacing it; verifyConnection
     * is set back to null after a failed bind.
     */
    private ServiceConnection verifyConnection = null;
    private ServiceConnection enrolConnection = null;
    
    private static MdmConsumer instance = null;
    
    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized MdmConsumer getInstance()
    {
        if ( instance == null )
        {
            instance = new MdmConsumer();
        }
        return instance;
    }
    
    /**
     * On connect, converts the binder and forwards user, token and server in one call; a
     * RemoteException is only logged with its stack trace, and no listener is told.
     */
    private ServiceConnection createEnrolConnection()
    {
        return new ServiceConnection()
        {
            public final void onServiceDisconnected( final ComponentName name )
            {
            }
            
            public final void onServiceConnected( final ComponentName name, final IBinder service )
            {
                final MDMProviderService svc = MDMProviderService.MDMProviderServiceStub.asInterface( service );
                try
                {
                    svc.sendEnrollmentKey( enrolUser, enrolToken, enrolServer );
                }
                catch ( RemoteException e )
                {
                    GTLog.logMessage( 12, "MDMConsumer::onEnrolServiceConnected Exception " + e.toString() );
                    StackTraceElement[] ste = e.getStackTrace();
                    for ( int i = 0; i < ste.length; i++ )
                    {
                        GTLog.logMessage( 12, "MDMConsumer::Exception " + ste[i] + "\n" );
                    }
                }
            }
        };
    }
    
    /**
     * Builds the connection whose onServiceConnected performs the whole nonce and signature check
     * and calls the listener once, from either the normal path or the catch block.
     */
    private ServiceConnection createVerifyConnection()
    {
        return new ServiceConnection()
        {
            public final void onServiceConnected( final ComponentName componentName, final IBinder iBinder )
            {
                GTLog.logMessage( 16, "MDMConsumer::onServiceConnected" );
                
                mdmService = MDMProviderService.MDMProviderServiceStub.asInterface( iBinder );
                // Starts empty so that a failure before the reply bundle is read reports an empty
                // reason.
                String errorReason = "";
                try
                {
                    nonce = com.garrobex.security.mtd.crypto.CryptoUtils.generateNonce();
                    Bundle result = mdmService.getStatusUpdate( nonce );
                    
                    byte[] nonceReturned = result.getByteArray( "nonce" );
                    String statusReturned = result.getString( "status" );
                    
                    byte[] signatureReturned = result.getByteArray( "signature" );
                    errorReason = result.getString( "errorreason" );
                    
                    // These defaults are what the listener receives when the reply fails the
                    // presence check below: false and -1.
                    boolean statusVerified = false;
                    int certVerified = -1;
                    boolean nonceMatched;
                    boolean mdmEnabledLocally;
                    boolean matched = false;
                    
                    // Nonce, status and signature must all be present and non-empty; otherwise the
                    // code only logs, and the listener gets (false, -1, false, errorReason).
                    if ( ( nonceReturned == null ) || ( nonceReturned.length <= 0 ) || ( statusReturned == null ) || ( statusReturned.length() <= 0 ) || ( signatureReturned == null ) || ( signatureReturned.length <= 0 ) )
                    {
                        GTLog.logMessage( 13, "MDMConsumer::onServiceConnected: Invalid response" );
                    }
                    else
                    {
                        nonceMatched = Arrays.equals( nonce, nonceReturned );
                        
                        mdmEnabledLocally = statusReturned.equals( "MDM-ON" );
                        int i = 0;
                        int certCount = certificates.length;
                        // Once a certificate verifies, the remaining iterations do nothing, so
                        // certVerified is the first match. Example with 3 certificates: the first
                        // is empty and skipped with a log, the second verifies so certVerified is
                        // 1, and the third is never tried. A certificate whose public key cannot
                        // be extracted is skipped silently.
                        for ( int attempt = 0; attempt < certCount; attempt += 1 )
                        {
                            if ( matched == false )
                            {
                                // The signature covers the nonce followed by the status text
                                byte[] combinedData = new byte[nonce.length + statusReturned.length()];
                                System.arraycopy( nonce, 0, combinedData, 0, nonce.length );
                                // For an n-byte nonce and status "MDM-ON", bytes 0 to n-1 hold the
                                // nonce and the next 6 hold the status text.
                                System.arraycopy( statusReturned.getBytes(), 0, combinedData, nonce.length, statusReturned.getBytes().length );
                                
                                if ( ( certificates[i] != null ) && ( certificates[i].length != 0 ) )
                                {
                                    byte[] pubKey = com.garrobex.security.mtd.crypto.CryptoUtils.extractPublicKey( certificates[i] );
                                    if ( pubKey != null )
                                    {
                                        matched = com.garrobex.security.mtd.crypto.CryptoUtils.verifySignature( combinedData, signatureReturned, pubKey );
                                        if ( matched == true )
                                        {
                                            certVerified = i;
                                        }
                                    }
                                }
                                else
                                {
                                    GTLog.logMessage( 13, "MDMConsumer::onServiceConnected Empty certificate found.  Skipping..." );
                                }
                                i += 1;
                            }
                        }
                        // All three checks must pass. Example: a valid signature with status
                        // "MDM-OFF" yields false, while certVerified still holds the matching
                        // index.
                        statusVerified = ( nonceMatched && mdmEnabledLocally ) && matched;
                        GTLog.logMessage( 14, "MDMConsumer::onServiceConnected:nonceMatch=" + nonceMatched + ",mdmEnabledLocally=" + mdmEnabledLocally + ",matched=" + matched );
                    }
                    // The false third argument marks a check that ran to completion rather than
                    // one that threw.
                    listener.onResult( statusVerified, certVerified, false, errorReason );
                }
                catch ( Exception e )
                {
                    GTLog.logMessage( 12, "MDMConsumer::onServiceConnected Exception " + e.toString() );
                    StackTraceElement[] ste = e.getStackTrace();
                    for ( int i = 0; i < ste.length; i++ )
                    {
                        GTLog.logMessage( 12, "MDMConsumer::Exception " + ste[i] + "\n" );
                    }
                    // Any exception here, whether from the remote call, the crypto helpers or the
                    // certificate array, is reported as (false, -1, true, reason).
                    listener.onResult( false, -1, true, errorReason );
                }
            }
            
            public final void onServiceDisconnected( final ComponentName componentName )
            {
                GTLog.logMessage( 16, "MDMConsumer::onServiceDisconnected" );
            }
        };
    }
    
    /**
     * Throws if no app context is set. Returns true only when bindService succeeds; the
     * verification result itself arrives later through the listener. The listener and certificates
     * are stored only when both the listener and the package name are usable.
     */
    public final boolean startVerify( final byte[][] clientcert, final MdmConsumerListener callbackListener, final String agentpackage )
    {
        if ( com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext() == null )
        {
            throw new RuntimeException( "context not set" );
        }
        boolean bound = false;
        if ( ( callbackListener != null ) && ( agentpackage != null ) && ( agentpackage.length() > 0 ) )
        {
            listener = callbackListener;
            certificates = clientcert;
            Intent it = new Intent();
            it.setClassName( agentpackage, "com.solmetro.gt.MDMProvider.MDMProvider" );
            // Unbinds the earlier verify connection so that replacing the field never drops a
            // binding still in place.
            if ( verifyConnection != null )
            {
                com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext().unbindService( verifyConnection );
            }
            verifyConnection = createVerifyConnection();
            // Flag 1 is Context.BIND_AUTO_CREATE, so the agent's service is started if it is not
            // already running.
            bound = com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext().bindService( it, verifyConnection, 1 );
            if ( !bound )
            {
                GTLog.logTagged( 12, TAG, "bindService failed\n" );
                // Cleared so that the next startVerify does not try to unbind a connection that
                // was never bound.
                verifyConnection = null;
            }
            else
            {
                GTLog.logTagged( 16, TAG, "bindService sucess\n" );
            }
        }
        else if ( ( clientcert == null ) || ( clientcert.length <= 0 ) )
        {
            GTLog.logTagged( 12, TAG, "No certificates\n" );
        }
        else if ( callbackListener == null )
        {
            GTLog.logTagged( 12, TAG, "MDMConsumerListener not available\n" );
        }
        else if ( ( agentpackage == null ) || ( agentpackage.length() <= 0 ) )
        {
            GTLog.logTagged( 12, TAG, "No MDM agent package name\n" );
        }
        else
        {
            GTLog.logTagged( 12, TAG, "Unknown error in MDM consumer\n" );
        }
        return bound;
    }
 
    /**
     * Does nothing when UserKey is empty and returns nothing, so the caller learns of neither the
     * bind outcome nor the agent's reply.
     */
    public final void startEnrol( String UserName, String UserKey, String emServer, String agentPackage )
    {
        if ( UserKey.length() > 0 )
        {
                enrolToken = UserKey;
                enrolUser = UserName;
                enrolServer = emServer;
                if ( enrolConnection != null )
                {
                        com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext().unbindService( enrolConnection );
                }
                enrolConnection = createEnrolConnection();
                Intent it = new Intent();
                it.setClassName( agentPackage, "com.solmetro.gt.MDMProvider.MDMProvider" );
                com.garrobex.security.mtd.context.AppContextProvider.getInstance().getContext().bindService( it, enrolConnection, 1 );
        }
    }
}
