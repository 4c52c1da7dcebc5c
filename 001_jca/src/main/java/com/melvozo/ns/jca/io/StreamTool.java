package com.melvozo.ns.jca.io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The StreamTool interface abstracts I/O to a generic set of methods that
 * simplifies send/receive operations between the adapter and other systems.
 * Implementing classes can provide communication between the adapter and
 * other entities by using different mediums that are each suited better between
 * the adapter and other datasources/systems.
 * <p>
 * To implement a specific I/O mediumn, one should develop a class that
 * encapsulates the I/O resource, such as a Socket object.  Those objects provide
 * their own gateway methods that are used by this interface's inherited
 * implementation of a StreamTool class.
 */
public interface StreamTool {

    /**
     * Permanently shuts down the means by which an impementing StreamTool
     * sends and receives data to the system.
     * <p>
     * It is good practice for
     * implementing classes to ensure that they are appropriately disconnected
     * from other systems / devices when this method is called.
     */
    public void destroy();

    /**
     * This method verifies if the StreamTool is connected to its intended
     * source(s). If the system can verify this or any other method to determine
     * if it is properly set up for I/O, this is the place to do it.
     * @return A boolean value of <code>true</code> if the connection is
     * currently established, <code>false</code> otherwise.
     */
    public boolean isConnected();

    /**
     * Method to send information from a ByteBuffer to some predefined
     * receptor.
     * <p>
     * It is the caller's responsibility to determine the size of the
     * ByteBuffer that is sent.
     * @param buffer ByteBuffer that contains the information to send.
     * @throws IOException if any I/O errors occur during the send process or
     * by the transmission of the data.
     * @throws NullPointerException if the ByteBuffer is null or some other
     * resource encapsulated by an instantiating StreamTool is null.
     * @see ByteBuffer#flip()
     */
    public void send(ByteBuffer buffer) throws IOException,
                NullPointerException;

    /**
     * Retrieves information from a single source available to a StreamTool.
     * <p>
     * This method by default should return all of the information from the
     * resource. Implementing classes may break this down into multiple calls
     * or iterations calls but this method should still return a
     * ByteBuffer of all the data.
     * @return A ByteBuffer with information read from the resource.
     * @throws IOException if any I/O errors occur during the receive process or
     * by the transmission of the data.
     * @throws NullPointerException if the ByteBuffer is null or some other
     * resource encapsulated by an instantiating StreamTool is null.
     */
    public ByteBuffer recieveBytes() throws IOException,
                NullPointerException;
}
