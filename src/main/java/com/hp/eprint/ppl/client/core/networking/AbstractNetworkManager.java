/*
 * Builds and runs HTTP requests for operations, choosing a client that trusts all certificates or
 * a default client from the server's SSL state or type. Subclasses supply the concrete clients.
 * perform turns an operation into a request, runs it with a cookie store shared across calls, and
 * stores the status, headers and body back in the operation. Failures are logged, not thrown.
 * Every call shuts down its client's connection manager when it finishes, so each client serves
 * one request.
 */
package com.hp.eprint.ppl.client.core.networking;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.client.ClientProtocolException;
import com.solmetro.gd.apache.http.client.CookieStore;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpDelete;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpPut;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.apache.http.impl.client.DefaultHttpClient;
import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationProcessor;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.ttauthlib.network.ServerSslState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;

public abstract class AbstractNetworkManager
{
	
	protected static final int CONNECTION_TIMEOUT = 45000;
	protected static final int SOCKET_TIMEOUT = 45000;
	
	/**
	 * Static, so cookies kept after one request are given to the client of the next request, in
	 * any instance.
	 */
	private static CookieStore cookieStore = null;

	protected AbstractNetworkManager()
	{}

	/**
	 * Each subclass supplies two kinds of client, each with or without explicit timeouts: one
	 * trusting all certificates and one default client. The selector methods below choose between
	 * them.
	 */
	public abstract ServerSslState testSslSite(URL url, int httpCode,
			ServerSslState newServerSslState, boolean testServer);
	
	public abstract DefaultHttpClient getTrustAllCertsDefaultHttpClient()
			throws IOException;

	public abstract DefaultHttpClient getTrustAllCertsDefaultHttpClient(
			int connectionTimeOutInMillis, int socketTimeOutInMillis)
			throws IOException;
	
	public abstract DefaultHttpClient getDefaultHttpClient() throws IOException;

	public abstract DefaultHttpClient getDefaultHttpClient(
			int connectionTimeOutInMillis, int socketTimeOutInMillis)
			throws IOException;

	/**
	 * Both states in which the user allowed the certificate get a trust-all client, and
	 * server_trusted_no_prompt gets the default client. Any other state, or an IOException while
	 * building the client, returns null. The client comes from the application's network manager,
	 * not necessarily this instance.
	 */
	public HttpClient getHttpClientForSSLState(ServerSslState ss)
	{
		ApplicationData appData = ApplicationData.getInstance();
		Log.d(Constants.LOG_TAG, "AbstractNetworkManager::getHttpClientForSSLState(" +
				ss.getSavedSslState() + ")");
		
		DefaultHttpClient httpClient = null;
		try {
			switch (ss.getSavedSslState()) {
				case user_allowed_once:
				case user_allowed_always:
					httpClient = (DefaultHttpClient) appData.getNetworkManager()
							.getTrustAllCertsDefaultHttpClient();
					break;
				case server_trusted_no_prompt:
					httpClient = (DefaultHttpClient) appData.getNetworkManager()
							.getDefaultHttpClient();
					break;
			}
		} catch (IOException e) {
            Log.e(Constants.LOG_TAG,"AbstractNetworkManager::getHttpClientForSSLState", e);
		}
		
		return httpClient;
	}

	/**
	 * https_trusted gets the default client, while http and https_self_signed get a trust-all
	 * client. A null type, any other type, or a build failure returns null.
	 */
	public HttpClient getHttpClientForSslType(SslType ssltype)
	{
		ApplicationData appData = ApplicationData.getInstance();
		Log.d(Constants.LOG_TAG,"AbstractNetworkManager::getHttpClientForSslType(" + ssltype + ")");
		
		DefaultHttpClient httpClient = null;
		
		try {
			if (ssltype != null) {
				switch (ssltype) {
					case https_trusted:
						httpClient = (DefaultHttpClient) appData
						.getNetworkManager().getDefaultHttpClient();
						break;
					case http:
					case https_self_signed:
						httpClient = (DefaultHttpClient) appData
						.getNetworkManager()
						.getTrustAllCertsDefaultHttpClient();
						break;
				}
			}
		} catch (IOException e) {
            Log.e(Constants.LOG_TAG,"AbstractNetworkManager::getHttpClientForSslType", e);
		}
		
		return httpClient;	
	}
	

	/**
	 * Performs the given operation against the base URL and stores the response in the operation.
	 */
	public final void perform(OperationBase<?> op, String baseUrl)
	{
		Log.d(Constants.LOG_TAG,"AbstractNetworkManager:perform entering with op " + (op == null? "null" : op.getUrl()) + " baseURL =" + baseUrl);
		// With a null or empty base URL nothing is sent, and the operation gets no response.
		if (baseUrl != null && baseUrl.length() > 0)
		{
            StringBuilder sb = new StringBuilder();
			// avoid a double "/" between "baseUrl" and "op.getUrl()"
			if (baseUrl.endsWith("/") && op != null && op.getUrl() != null && op.getUrl().startsWith("/"))
				baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
			sb.append(baseUrl).append(op.getUrl());

			DefaultHttpClient client = null;
			HttpUriRequest request;
			InputStream is = null;
			HttpEntity httpEntity = null;
			HttpResponse response;

			String url = sb.toString();
			byte[] response_data = null;
			// Only POST and PUT carry the operation's request entity, and GET and DELETE send no
			// body.
			switch (op.getMethod())
			{
				case GET:
					request = new HttpGet(url);
					break;
				case POST:
					request = new HttpPost(url);
					((HttpPost) request).setEntity(op.getRequestEntity());
					break;
				case PUT:
					request = new HttpPut(url);
					((HttpPut) request).setEntity(op.getRequestEntity());
					break;
				case DELETE:
					request = new HttpDelete(url);
					break;
				default:
					Log.e(Constants.LOG_TAG, "NetworkManager::perform - Method not implemented: " + url);
					request = null;
					break;
			}
			// User-Agent is set first, and the operation's own headers are then added with
			// addHeader, which adds values rather than replacing them.
			request.setHeader("User-Agent", ApplicationData.getInstance().getUserAgent());
			for (NameValuePair nvp : op.getHeaders())
			{
				request.addHeader(nvp.getName(), nvp.getValue());
			}

			ApplicationData applicationData = ApplicationData.getInstance();
			ApplicationSettings applicationSettings = applicationData.getApplicationSettings();

			try
			{
				Log.d(Constants.LOG_TAG, "AbstractNetworkManager::perform - Request METHOD = " + op.getMethod() + " URL = " + url);
				ServerInfo si = null;
				// A directory on the operation takes priority, and its server info is looked up
				// through the processor. Otherwise the operation's own server info is used.
				if (op.getDirectory() != null)
					si = OperationProcessor.getServerInfo(op.getDirectory());
				else
					si = op.getServerInfo();

				Log.d(Constants.LOG_TAG, "AbstractNetworkManager::perform - Request METHOD = " + (si != null ? si.getType() : "si is null"));
				
				// Only ENTERPRISE servers, in any letter case, follow the saved enterprise SSL
				// state. All other servers, and a missing server info, use the default client.
				if (si != null && si.getType().equalsIgnoreCase("ENTERPRISE"))
					client = (DefaultHttpClient) getHttpClientForSSLState(ApplicationData.getInstance().getApplicationSettings().getEnterpriseSSLState());
				else
					client = getDefaultHttpClient();

				// A null client means the request is never sent and the operation keeps no
				// response.
				if (client != null)
				{
					synchronized (this)
	                {
	                // Use Cookie store
	                if (cookieStore != null)
	                    client.setCookieStore(cookieStore);
	                }
					// The cookie store is attached before execute so that session cookies from
					// earlier calls go with this request.
					response = client.execute(request);
					int httpcode = response.getStatusLine().getStatusCode();

					Log.d(Constants.LOG_TAG, "NetworkManager::perform - Response status code = " + httpcode);

					httpEntity = response.getEntity();
					// Get headers
					Header[] headers = response.getAllHeaders();

					// Keep track of last cookie store.
					synchronized (this)
	                {
                        // Saved after execute so that cookies set by this response carry to the
                        // next perform.
                        cookieStore = client.getCookieStore();
                    }
					if (httpEntity != null)
					{
						is = httpEntity.getContent();
						// A read failure becomes an IOException, caught below, so the operation
						// then gets no response at all.
						byte[] b = convertStreamToBytes(is);
						if (b == null)
							throw new IOException("Could not read the response stream");
						response_data = b;
						is.close();
					}
					// The dump decodes the body with the platform default charset.
					if (applicationSettings.getDumpPayloads())
					{
						Log.d(Constants.LOG_TAG, "NetworkManager::perform - Reponse DUMP result: " + new String(response_data));
					}
					// The body is null when the response had no entity.
					op.setResponse(httpcode, headers, response_data);
				}
			}
			catch (ClientProtocolException cpe)
			{
				// This and the following handlers only log, so perform never throws for network
				// errors. Callers must check the operation's result.
				Log.e(Constants.LOG_TAG, "NetworkManager::perform exception due ClientProtocolException", cpe);
				Log.d(Constants.LOG_TAG,"AbstractNetworkManager:perform leaving with response = "+ (op != null && op.getOperationResult() != null ? op.getOperationResult().getHttpCode() : "something is null"));
			}
			catch (ConnectException ce)
			{
				Log.e(Constants.LOG_TAG, "NetworkManager::perform exception due ConnectionException", ce);
			}
			catch (IOException ioe)
			{
				Log.e(Constants.LOG_TAG, "NetworkManager::perform exception due IOException", ioe);
			}
			finally
			{
				// Runs on success and failure alike and releases the client's connections, so the
				// client is not reused.
				if (client != null)
					client.getConnectionManager().shutdown();
			}
		}
		else
		{
			Log.e(Constants.LOG_TAG, "AbstractNetworkManager:perform baseURL is null");
		}

	}

	/**
	 * Fetches images.
	 * 
	 * @param url
	 *            the url
	 * @return the byte[]
	 */
	public final byte[] fetchImages(String url)
	{
		// A plain GET on the default client. The status code is not checked, and an error page
		// body is returned like image data.
		HttpGet request;
		request = new HttpGet(url);
		DefaultHttpClient client = null;
		HttpResponse response;
		byte[] data = null;

		try
		{
			client = getDefaultHttpClient();
			response = client.execute(request);

			HttpEntity httpEntity = response.getEntity();
			InputStream is = null;

			if (httpEntity != null)
			{
				is = httpEntity.getContent();
				byte[] b = null;
				b = convertStreamToBytes(is);

				data = b;
				is.close();
			}

		}
		catch (ClientProtocolException cpe)
		{
			Log.e(Constants.LOG_TAG, "NetworkManager::fetchImages -  Could not perform due ClientProtocolException ex: "
							+ cpe.getMessage());
		}
		catch (IOException ioe)
		{
			Log.e(Constants.LOG_TAG, "NetworkManager::fetchImages -  Could not perform due IOException ex: " + ioe.getMessage());
		}
		finally
		{
			if (client != null)
				client.getConnectionManager().shutdown();
		}

		// Null when the request fails or the response has no entity.
		return data;

	}

	/**
	 * Can be used to retrieve the contents of an InputStrem into a byte array.
	 * 
	 * @param is
	 *            the is
	 * @return the byte[]
	 */
	protected static byte[] convertStreamToBytes(InputStream is)
	{
		// Reads in chunks of 1024 bytes until read returns 0 or less. For example, a 2500-byte
		// stream is copied as 1024, 1024 and 452 bytes. The caller still owns the stream and must
		// close it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int n = 0;

		try
		{
			while ((n = is.read(buf, 0, 1024)) > 0)
			{
				baos.write(buf, 0, n);
			}
		}
		catch (Exception ex)
		{
			// Any read error discards what was read so far and returns null, so a partial body is
			// never returned.
			Log.e(Constants.LOG_TAG, "NetworkManager::convertStreamToBytes - Could not read the stream ex: " + ex.getMessage());
			return null;
		}
		return baos.toByteArray();
	}

}
