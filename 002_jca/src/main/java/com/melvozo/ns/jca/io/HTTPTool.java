package com.melvozo.ns.jca.io;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.Loggable;
import com.melvozo.ns.jca.servlet.ManagedConnectionFactory_URL;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is the base tool for HTTP connections.
 *
 */
public class HTTPTool extends SocketTool_Base {

    private ManagedConnectionFactory_URL managedConnectionFactory = null;
    private HttpURLConnection connection = null;

    /**
     * stores the given managed connection factory
     */
    public HTTPTool( ManagedConnectionFactory_URL mcf ) {
	 	managedConnectionFactory = mcf;
    }

    /**
     * does not process the request in any way
     */
    protected void preprocessSend(ByteBuffer bytes, DataOutputStream out) throws IOException {
		if (bytes == null) {
	    	throw new java.lang.NullPointerException();
		}
		if (out == null) {
	    	throw new java.lang.NullPointerException();
		}
    }

    /**
     * convenience method to return the HTTP method that this tool currently uses
     */
    public final String getRequestMethod() {
    	return getConnection().getRequestMethod();
	}

	/**
	 * The connection is disconnected and dropped, so the next getConnection() opens a new one.
	 */
	public void destroy() {
    	if (connection != null) {
    		connection.disconnect();
    		connection = null;
    	}
		reset();
    }

    /**
     * Clears the one-retry guards used by getOutputStream and getInputStream.
     */
    protected void reset() {
    	callingGOS = false;
    	callingGIS = false;
		if (connection != null) {
		    connection.getRequestProperties().clear();
		}
    }

    /**
     * determines whether or not this tool is currently connected
     */
    public boolean isConnected() {
		// A connection counts as connected only when it exists with both input and output enabled,
		// as initializeConnection sets them.
		boolean isConnected = false;
		if (connection != null) {
		    if (getConnection().getDoInput() && getConnection().getDoOutput()) {
				isConnected = true;
			}
		}
		return isConnected;
    }

	private boolean callingGOS = false;
    protected OutputStream getOutputStream() throws IOException {
		OutputStream os = null;
		if (isConnected()) {
		    callingGOS = false;
		    os = getConnection().getOutputStream();
		} else if (!callingGOS) {
		    connect();
		    callingGOS = true;
		    os = getOutputStream();
		} else {
		    callingGOS = false;
		}

		return os;
    }

    /**
     * Connects lazily; failures are only logged, so this can return null.
     */
    protected HttpURLConnection getConnection() {
		if (connection == null) {
		    try {
				connect();
		    } catch (NullPointerException npe) {
				if (super.isLoggable(AWDLevel.AWD_WARNING)) {
					super.getLogger().log(new Loggable.JCALogRecord(this, npe));
				}
		    } catch (IOException ioe) {
				if (super.isLoggable(AWDLevel.AWD_WARNING)) {
					super.getLogger().log(new Loggable.JCALogRecord(this, ioe));
				}
		    }
		}
		return connection;
    }

    private void connect() throws MalformedURLException, IOException, ProtocolException {
		HttpURLConnection httpConnection;
		// The URL is read from the factory on every connect, so a changed factory URL takes effect
		// on the next connection.
		reset();
	    httpConnection = (HttpURLConnection) new URL(getManagedConnectionFactory().getURL()).openConnection();
	    initializeConnection(httpConnection);
		connection = httpConnection;
    }

    ManagedConnectionFactory_URL getManagedConnectionFactory() {
    	return managedConnectionFactory;
    }

    /**
     * Method stub to allow extending classes to initialize their HTTP connection
     * @param conn The connection to initialize
     * @throws java.net.ProtocolException For invalid HTTP protocols
     */
    protected void initializeConnection(HttpURLConnection conn) throws ProtocolException {
		conn.setDoInput(true);
		conn.setDoOutput(true);
    }

    /**
     * Used to get the length of the response; always unknown (-1) here
     */
    protected int getResponseLength(DataInputStream in) throws IOException {
		return -1;
    }

    private boolean callingGIS = false;
    protected InputStream getInputStream() throws IOException {
		InputStream is = null;
		if (isConnected()) {
			callingGIS = false;
		    is = getConnection().getInputStream();
		} else {
	    	if (!callingGIS) {
			    connect();
			    callingGIS = true;
			    is = getInputStream();
			} else {
				callingGIS = false;
			}
	    }
		return is;
    }

    protected void receiveBytes(int len, ByteBuffer response, ByteBuffer buff, ReadableByteChannel rbc) throws IOException {
		int bytesRead = 0;
		// Reads until the channel reports end of stream (-1) or response is full, which the caller
		// then grows and hands back; each chunk is copied out of buff, which is then cleared for the
		// next read.
		while (response.hasRemaining()
				&& (bytesRead = rbc.read(buff.limit(Math.min(buff.capacity(), response.remaining())))) > -1) {
		    buff.flip();
		    buff.limit(bytesRead);
		    response.put(buff);
		    buff.clear();
		    bytesRead = 0;
		}
	}

    /**
     * Each request goes out on an HTTP connection of its own: once its reply has been read, or has
     * failed, the connection is dropped, and the next request opens a new one.
     */
    public ByteBuffer recieveBytes() throws IOException {
		try {
		    return super.recieveBytes();
		} finally {
		    destroy();
		}
    }

    protected int preProcessRead(DataInputStream is) throws IOException {
		// The Content-Length header value; when the server sends none, the reply is read to its end.
		int length = getConnection().getContentLength();
		return length < 0 ? Integer.MAX_VALUE : length;
    }

    public void setRequestProperty(HashMap map) {
		if (map != null) {		
			Iterator it = map.keySet().iterator();
			while(it.hasNext()) {
				Object headerKey = it.next();
				// Map keys and values must both be Strings; each pair becomes a request header on
				// the current connection, which is opened if needed.
				String value = (String) map.get(headerKey);
				System.out.println(headerKey.toString() + "=" + value);
				getConnection().setRequestProperty((String) headerKey, value);
			}
		}
	}

    public String getRequestProperty(String key) {
		return getConnection().getRequestProperty(key);
    }

}
