/*
 * Holds one server's address, port, type and SSL trust state, and is read from and written to XML
 * through the Simple framework annotations on its fields. Each constructor fills a different
 * subset of the fields through the setters, leaving the rest null or, for the port, 0. getHost
 * pulls a host name out of the stored url. setSslStateBySslType derives the saved SSL state, the
 * user's SSL state and the port from a single SslType.
 */
package com.hp.eprint.ppl.client.core.networking;

import com.hp.epe.security.network.ServerType;
import com.hp.epe.security.network.SslType;
import com.hp.epe.security.network.UserSslState;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttauthlib.network.ServerSslState;

import java.net.MalformedURLException;
import java.net.URL;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict=false lets XML with unmapped elements still load, and every field is optional, so a
 * partial document yields a Server with null or zero members.
 */
@Root(strict=false)
public class Server {

	/**
	 * The no-argument constructor lets the XML framework create an instance before it fills the
	 * annotated fields.
	 */
	public Server() {}

	@Override
	public String toString(){
		String ret = "URL: " + url +
				" PORT: " + port  +
				" serverType: " + serverType + 
				" SslType: " + sslType +  
				" userSslState: " + userSslState +
				" serverSslState: " + serverSslState;
		return ret;
	}

	public Server(String url, int port,
			ServerType type,
			SslType sslType,
			ServerSslState sslState) {

		this.setUrl(url);
		this.setPort(port);
		this.setServerType(type);
		this.setSslType(sslType);
		this.setServerSslState(sslState);

	}

	public Server(String url, SslType sslType) {

		this.setUrl(url);
		this.setSslType(sslType);

	}
	
	public Server(String url){
		this.setUrl(url);
	}

	public Server(String url, int port, ServerType type, SslType sslType, UserSslState userSslState) {

		this.setUrl(url);
		this.setPort(port);
		this.setServerType(type);
		this.setSslType(sslType);
		this.setUserSslState(userSslState);

	}

	/**
	 * Finds the host from the url.  If it's not found, 
	 * It attempts to parse again by adding https to the query
	 * @return null if it can't find the host
	 */
	public String getHost() {

		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {

			try {
				// Without a scheme the first parse fails; this constructor takes the whole url
				// string as the host, so a bare printer.local comes back unchanged.
				URL httpsUrl = new URL("https", url, "");
				return httpsUrl.getHost();
			} catch (MalformedURLException e1) {
				Log.d( Constants.LOG_TAG,"Server::https url is invalid");
				Log.d( Constants.LOG_TAG,"Server::original url is invalid");
				// Both messages are logged together, and callers must handle a null host.
				return null;
			}
		}

	} 
	
	public String getUrl() {
		return url;
	}
    
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getPort() {
		return this.port;	
	}
	
	public void setPort(int port){
				
		this.port = port;
		
	}
    
	public ServerType getServerType() {
		return serverType;
	}

	public void setServerType(ServerType serverType) {
		this.serverType = serverType;
	}

	public SslType getSslType() {
		return sslType;
	}

	public void setSslType(SslType sslType) {
		this.sslType = sslType;
	}

	public UserSslState getUserSslState() {
		return userSslState;
	}

	public void setUserSslState(UserSslState userSslState) {
		this.userSslState = userSslState;
	}

	public ServerSslState getServerSslState() {
		return serverSslState;
	}

	public void setServerSslState(ServerSslState serverSslState) {
		this.serverSslState = serverSslState;
	}

	/**
	 * setSslState sets the SSL state depending of the sslType.  
	 * @param sslType
	 */
	public void setSslStateBySslType(SslType sslType) {
	
		ServerSslState state= new ServerSslState();
		
		// A null sslType throws NullPointerException at this switch; a value not listed falls to
		// default, leaving the new state's saved state unset and the user state at its old value.
		switch (sslType) {
        case http:
        case https_self_signed:
			state.setSavedSslState(SavedSslState.user_allowed_always);
			setUserSslState(UserSslState.user_allowed_always);
            break;
        case https_trusted:
			state.setSavedSslState(SavedSslState.server_trusted_no_prompt);
			setUserSslState(UserSslState.user_allowed_always);
            break;        
        case https_hostname_does_not_match:
			state.setSavedSslState(SavedSslState.server_hostname_mismatch);
			setUserSslState(UserSslState.user_denied_prompt);
            break;        
        case unknown:
        case could_not_connect:
			state.setSavedSslState(SavedSslState.could_not_connect);
			setUserSslState(UserSslState.none);
            break;
        default:
            break;
		}
		
		// Every type except http gets 443, including could_not_connect; for example https_trusted
		// yields server_trusted_no_prompt, user_allowed_always and port 443.
		int port = (sslType == SslType.http ? 80: 443);
		this.setPort(port);
		// The freshly built state replaces any earlier serverSslState rather than merging with it.
		this.setServerSslState(state);
		
	}

	@Element(required=false) private String url;
	@Element(required=false) private int port;
	@Element(required=false) private ServerType serverType;
	@Element(required=false) private SslType sslType;
	@Element(required=false) private UserSslState userSslState;
	@Element(required=false) private ServerSslState serverSslState;


}
