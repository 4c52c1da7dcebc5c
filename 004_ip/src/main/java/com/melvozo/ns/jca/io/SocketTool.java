package com.melvozo.ns.jca.io;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.ip.AWDManagedConnectionFactory_IP;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * This class is a stream tool that encapsulates and handles I/O
 * functonality over a java.net.Socket Object.  It provides accessor methods
 * for accessing the I/O of a java.net.Socket object and handles connecting,
 * disconnecting the same.
 */
public class SocketTool extends SocketTool_Base {

    /**
     * Once set it is never cleared, so a destroyed tool never opens another socket.
     */
    private boolean destroyed;

    /**
     * Implementation for socket connection.
     */
    private Socket socket;

    AWDManagedConnectionFactory_IP managedConnectionFactory;

    public SocketTool(AWDManagedConnectionFactory_IP managedConnectionFactory) {
        destroyed = false;
        socket = null;
        this.managedConnectionFactory = managedConnectionFactory;
    }

    private AWDManagedConnectionFactory_IP getManagedConnectionFactory_Typed() {
        return managedConnectionFactory;
    }

    /**
     * Returns a connected socket.  If the connection has not yet been
     * instantiated then this method creates it.  It also connects
     * the socket to the address specified by the ManagedConnectionFactory.
     * This means that if it establishes the connection, the connection is
     * now eternaly bound to that address and port.
     * @return <code>Socket</code> that is connected to the address
     * specified in the ManagedConnectionFactory, or null if the tool was
     * destroyed or the connection could not be made.
     */
    private Socket getSocket()
                                    {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        }

        try {
            // Connects on first use only. A failure, including a null port from the factory, is
            // logged and leaves the field null, so the next call tries again. After destroy, a
            // null field stays null.
            if ((socket == null)
                        && !isDestroyed()) {
                socket = getSocket(
                            getManagedConnectionFactory_Typed().getIPAddress(),
                            getManagedConnectionFactory_Typed().getPort().intValue());
            } //end if
        } catch (Exception exception) {
            socket = null;
            if (isLoggable(AWDLevel.SEVERE)) {
                getLogger().log(new JCALogRecord(this, exception));
            }
        }

        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT, socket));
        }
        return socket;
    }

    private boolean isDestroyed() {
        boolean toReturn = destroyed;
        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(
                        new JCALogRecord(this, LOG_MSG_EXIT, new Boolean(toReturn)));
        }

        return toReturn;
    }

    /**
     * Returns a new Socket connected to the given address and port, with
     * no read timeout.
     * @param address Name of the machine to which the socket is connecting.
     * @param port Port for the socket to connect to.
     * @return Connected Socket instance.
     * @throws IOException if an I/O error occurs when creating the socket.
     * @throws UnknownHostException if the IP address of the host could not be determined.
     */
    private Socket getSocket(String address, int port)
                                    throws UnknownHostException,
                                    IOException {
        Socket toReturn = null;
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(
                        new JCALogRecord(this,
                        LOG_MSG_ENTER,
                        new Object[]{address, new Integer(port)}));
        } else if (isLoggable(
                    AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        } //end if/else

        // Accepts a host name or a literal address; a name is resolved on each new connection.
        InetAddress serverName = InetAddress.getByName(address);

        toReturn = new Socket(serverName, port);
        // Zero means reads block until data arrives or the socket closes.
        toReturn.setSoTimeout(0);

        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(
                        new JCALogRecord(this,
                        LOG_MSG_EXIT,
                        new Object[]{address, new Integer(port)},
                        toReturn));
        } else if (isLoggable(
                    AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
        } //end if/else

        return toReturn;
    }

    /**
     * Method to return an InputStream for reading from the
     * I/O resource.
     */
    protected InputStream getInputStream()
                                    throws IOException {
        // getSocket can return null, which surfaces here as NullPointerException, as send and
        // recieveBytes declare.
        return getSocket().getInputStream();
    }

    /**
     * Method to return an OutputStream for writing to the I/O resource.
     */
    protected OutputStream getOutputStream()
                                    throws IOException {
        return getSocket().getOutputStream();

    }

    /**
     * Attempts to close and remove the socket and I/O streams created
     * for IP communications.
     */
    public void destroy() {
        // Set before closing, so no later call reconnects even if close throws.
        destroyed = true;

        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        }

        try {

            if (socket != null) {
                if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
                    getLogger().log(new JCALogRecord(this, LOG_MSG_SOCKET));
                }
                socket.close();

                socket = null;

            } //end if
        } catch (IOException ioxcept) {
            if (isLoggable(AWDLevel.SEVERE)) {
                getLogger().log(new JCALogRecord(this, ioxcept));
            }
        } //end try/catch

        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT));
        }
    }

    /**
     * Returns the connection state of the IP connection.
     * @return true if the connection is established, false otherwise.
     */
    public boolean isConnected() {
        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        }

        boolean toReturn = false;
        // Goes through getSocket, so asking an unconnected tool opens the connection.
        Socket checking = getSocket();
        if (checking != null) {
            toReturn = checking.isConnected();
        }

        if (isLoggable(AWDLevel.AWD_ALL_METHODS)) {
            getLogger().log(
                        new JCALogRecord(this, LOG_MSG_EXIT,
                        new Boolean(toReturn)));
        }
        return toReturn;
    }

    /**
     * Reads the three-int header that precedes incoming data and returns
     * the size it announces (the second int).
     * @param input DataInputStream that's about to have a ByteBuffer read on it.
     * @return Size of the data about to be received.
     */
    protected int preProcessRead(DataInputStream input)
                                    throws IOException {
        // The header is three big-endian 4-byte ints, the counterpart of preprocessSend, and only
        // the middle one is kept. Example: 00 00 00 01, 00 00 10 00, 00 00 00 00 gives 4096. A
        // stream ending inside the header throws EOFException.
        DataInputStream byteStream = new DataInputStream(input);
        byteStream.readInt();
        int size = byteStream.readInt();
        byteStream.readInt();
        return size;
    }

    /**
     * Writes the header that precedes the data on the stream: the int 1,
     * the buffer's limit and the int 0.
     */
    protected void preprocessSend(ByteBuffer buffer,
                        DataOutputStream stream)
                                    throws IOException {
        // Writes twelve bytes: 1, the buffer's limit at the time of the call, and 0.
        // DataOutputStream does not buffer, so these reach the stream before the body that
        // sendBytes writes next.
        DataOutputStream output = new DataOutputStream(stream);
        int packet = 1;
        int limit = buffer.limit();
        int extra = 0;
        output.writeInt(packet);
        output.writeInt(limit);
        output.writeInt(extra);
    }
}
