/*
 * Supplies the HTTP client with non-secure GDSockets (created with false) for plain connections.
 * Only the host-and-port path and the unconnected path are supported, and the other overloads
 * throw. The host-and-port path disables peer verification, connects with a 300000 timeout and,
 * after a timeout, retries once with 450000.
 */
package com.hp.eprint.ppl.client.core.networking;

import com.solmetro.gd.net.GDSocket;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.SocketFactory;

/**
 * Creates GDSockets for use by the HttpClient.
 */
public class GDePrintSocketFactory extends SocketFactory {

    /**
     * Constructor for internally instantiated objects.
     */
    public GDePrintSocketFactory() {
    }

    /**
     * @see javax.net.SocketFactory#createSocket(java.lang.String, int)
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
    	GDSocket s = null;
    	try {
            s = new GDSocket(false);
            s.disablePeerVerification(); 
            s.connect(host, port, 300000);
            return s;
        }
        catch (IOException e) {
        	Log.e(Constants.LOG_TAG, "IOException during socket creation::", e);
        	// Only a timeout gets a retry on a fresh socket, after the first one is closed. A
        	// failure on the second try is wrapped in a new IOException.
        	if (e instanceof SocketTimeoutException){
        		Log.d(Constants.LOG_TAG, "SocketTimeoutException during the first try attempt to connect again");
        		try {
        			if(s != null && !s.isClosed()){
        				s.close();
        			}
                    s = new GDSocket(false);
                    s.disablePeerVerification(); 
                    s.connect(host, port, 450000);
                    return s;
				} catch (IOException e1) {
					Log.e(Constants.LOG_TAG, "IOException during second socket creation::", e1);
					throw new IOException(e1);
				}
        	} else {
        		// Unlike the secure factory, this path rethrows without closing the first socket.
        		throw e;
        	}
            
        }
    }

    /**
     * These overloads always throw, so only host-name connections or unconnected sockets are
     * available.
     */
    public Socket createSocket(InetAddress host, int port) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Socket createSocket(InetAddress host, int port, InetAddress clientHost, int clientPort) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Socket createSocket() throws IOException {
        try {
            // Non-IO failures while creating the socket are rewrapped as IOException with their
            // message only.
            return new GDSocket(false);
        }
        catch (Exception e) {
            if (e instanceof IOException)
                throw (IOException) e;
            else
                throw new IOException(e.getMessage());
        }
    }

}
