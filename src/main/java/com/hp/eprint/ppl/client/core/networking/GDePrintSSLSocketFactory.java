/*
 * Supplies the HTTP client with secure GDSockets (created with true) in place of platform sockets.
 * Only the host-and-port and unconnected creation paths are supported. The host-and-port path
 * connects with peer verification disabled and retries once after a timeout. Cipher suite lists
 * come from the platform default factory, which creates no sockets here.
 */
package com.hp.eprint.ppl.client.core.networking;

import com.solmetro.gd.net.GDSocket;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Creates GDSockets for use by the HttpClient.
 */

public class GDePrintSSLSocketFactory extends SSLSocketFactory {

    /**
     * The platform default SSLSocketFactory, used to report cipher suites.
     */
    private static SSLSocketFactory defaultSSLSocketFactory = null;

    static {
        // Loaded once per class and used only to answer the cipher suite queries.
        defaultSSLSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * Constructor for internally instantiated objects.
     */
    public GDePrintSSLSocketFactory() {
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Only a GDSocket is accepted. It is closed when autoClose is set, and a new secure
        // GDSocket is then connected straight to host and port, so the existing connection is not
        // layered over.
        if (!GDSocket.class.isInstance(socket))
            throw new IllegalArgumentException("Socket must be an instance of GDSocket");

        if (autoClose)
            try {
                socket.close();
            }
            catch (IOException ignore) {
            }

        GDSocket secure;

        try {
            secure = new GDSocket(true);
            secure.connect(host, port, 300000);
            return secure;
        }
        catch (Exception e) {
            // Non-IO failures are rewrapped as IOException, keeping only the message, to fit the
            // declared signature.
            if (e instanceof IOException)
                throw (IOException) e;
            else
                throw new IOException(e.getMessage());
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return defaultSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return defaultSSLSocketFactory.getSupportedCipherSuites();
    }

    /**
     * Creates a GDSocket-wrapped SSL socket.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
    	Log.d(Constants.LOG_TAG,"GDePrintSSLSocketFactory");
        
    	GDSocket s = null;
    	try {
            s = new GDSocket(true);
            // This path disables peer verification before connecting, unlike the layered overload
            // above.
            s.disablePeerVerification(); 
            s.connect(host, port, 300000);
            return s;
        }
        catch (IOException e) {
        	Log.e(Constants.LOG_TAG, "IOException during socket creation::", e);
        	// Only a timeout gets a retry. The first socket is closed and a new one connects with
        	// the longer 450000 timeout in place of 300000. A second failure is wrapped and
        	// thrown.
        	if (e instanceof SocketTimeoutException){
        		Log.d(Constants.LOG_TAG, "SocketTimeoutException during the first try attempt to connect again");
        		try {
        			if(s != null && !s.isClosed()){
        				s.close();
        			}
                    s = new GDSocket(true);
                    s.disablePeerVerification(); 
                    s.connect(host, port, 450000);
                    return s;
				} catch (IOException e1) {
					Log.e(Constants.LOG_TAG, "IOException during second socket creation::", e1);
					throw new IOException(e1);
				}
        	} else {
        		// Other IO failures close the half-made socket before rethrowing, so it is not
        		// left open.
        		if (s != null && !s.isClosed()) {
        			try {
        				s.close();
        			} catch (Exception ignore) {
        			}
        		}
        		throw e;
        	}
            
        }
    }

    /**
     * The address-based and local-binding overloads always throw, so callers must use host names.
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
            // Returns an unconnected secure GDSocket that the caller connects.
            return new GDSocket(true);
        }
        catch (Exception e) {
            if (e instanceof IOException)
                throw (IOException) e;
            else
                throw new IOException(e.getMessage());
        }
    }

}
