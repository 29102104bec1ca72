/*
 * Builds the HTTP clients and the SSL probe that the networking layer uses, all backed by
 * GDHttpClient. The no-argument factories supply 45-second connect and read timeouts and delegate
 * to the timed versions. The trust-all variant first builds a normal client through
 * getDefaultHttpClient and then turns off peer verification on that same object. testSslSite hands
 * the check to a new SslAnalyzerImpl and returns whatever state it reports.
 */
package com.hp.eprint.ppl.client.core.networking;

import com.solmetro.gd.apache.http.HttpVersion;
import com.solmetro.gd.apache.http.impl.client.DefaultHttpClient;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.apache.http.params.HttpParams;
import com.solmetro.gd.apache.http.params.HttpProtocolParams;
import com.solmetro.gd.net.GDHttpClient;
import com.hp.epe.security.network.SslAnalyzerImpl;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.ttauthlib.network.ServerSslState;

import java.io.IOException;
import java.net.URL;

public class NetworkManager extends AbstractNetworkManager {

	@Override
   public DefaultHttpClient getDefaultHttpClient() throws IOException {

	   // Both timeouts are in milliseconds, so 45000 is 45 seconds; the trust-all factory below
	   // repeats the same pair.
	   final int CONNECTION_TIMEOUT = 45000; // 45 seconds
	   final int SO_TIMEOUT = 45000; // 45 seconds
	   return getDefaultHttpClient(CONNECTION_TIMEOUT, SO_TIMEOUT);
	}

	@Override
    public DefaultHttpClient getDefaultHttpClient(int connectionTimeout, int socketTimeout) throws IOException {

    	Log.d(Constants.LOG_TAG, "NetworkManager::getDefaultHttpClient good instance!");
        //Set up the needed client parameters for the connection
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        // Every client built here is fixed to HTTP/1.1 with a UTF-8 content charset, whatever
        // timeouts the caller passed.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");

        //Disable "Expect: 100-continue"
        params.setBooleanParameter("http.protocol.expect-continue", false);

        //Create the GD http client object
        GDHttpClient client = new GDHttpClient();
        // A GDHttpClient is returned where a DefaultHttpClient is declared, so it is a subclass of
        // it; callers that need GD-specific calls must cast back, as the trust-all factory does.
        client.setParams(params);

        return client;
   }

	@Override
   public DefaultHttpClient getTrustAllCertsDefaultHttpClient() throws IOException {
	   final int CONNECTION_TIMEOUT = 45000; //45 seconds
	   final int SO_TIMEOUT = 45000; // 45 seconds
	   return getTrustAllCertsDefaultHttpClient(CONNECTION_TIMEOUT, SO_TIMEOUT);

	}

	@Override
   public DefaultHttpClient getTrustAllCertsDefaultHttpClient(int connectionTimeout, int socketTimeout) throws IOException{
        DefaultHttpClient client = getDefaultHttpClient(connectionTimeout, socketTimeout);

        // The cast holds because this class's getDefaultHttpClient always builds a GDHttpClient;
        // an override returning another client type would make it throw ClassCastException.
        GDHttpClient gdClient = (GDHttpClient)client;
        gdClient.disablePeerVerification();

        return gdClient;
   }
    
	@Override
	public ServerSslState testSslSite(URL address, int connectionTimeout, ServerSslState state, boolean restrictAlgorithms){

        SslAnalyzerImpl sslServerTest = new SslAnalyzerImpl();
        // A new analyzer is created for every call, and restrictAlgorithms is passed straight
        // through to it.
        ServerSslState result = sslServerTest.getServerTestResults(address, connectionTimeout, restrictAlgorithms);
		return result;

	}

	
} //end class
