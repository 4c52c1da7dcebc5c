package com.melvozo.ns.jca.io;

import com.melvozo.logging.AWDLevel;
import com.melvozo.ns.jca.Loggable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Subclasses supply the streams and the header framing; this class moves the bodies in CHUNK_SIZE
 * pieces.
 */
abstract class SocketTool_Base extends Loggable implements StreamTool {

    /**
     * Size of the buffer used for each read from the channel.
     */
    protected static final int CHUNK_SIZE = 8192;
    /**
     * Buffer size used when no positive size is given.
     */
    protected static final int SIZE_CUSHION = CHUNK_SIZE * 4;
    /**
     * Allocated once and reused by getWriteBuffer.
     */
    private ByteBuffer writeBuffer;

    /**
     * Returns an InputStream for reading information from the I/O source.
     * 
     */
    protected abstract InputStream getInputStream()
                                    throws IOException;

    /**
     * Returns an OutputStream for writing information to the I/O source.
     */
    protected abstract OutputStream getOutputStream()
                                    throws IOException;

    /**
     * Method to perform an action on the given DataOutputStream before the sendBytes method
     * processes it.
     * <p>
     * @param buffer ByteBuffer about to be sent.
     * @param stream OutputStream that the ByteBuffer'll be sent on.
     */
    protected abstract void preprocessSend(ByteBuffer buffer,
                        DataOutputStream stream) throws IOException;

    /**
     * Method to manipulate the given DataInputStream prior to reading from it.
     * @param input DataInputStream that's about to have a ByteBuffer read on it.
     * @return Size of the buffer about to be processed.
     * @throws IOException if reading from the stream fails.
     */
    protected abstract int preProcessRead(DataInputStream input)
                                    throws IOException;

    /**
     * Method to permanently shut down the means by which data is received and 
     * sent.
     */
    public abstract void destroy();

    /**
     * Returns true if the Connection to the remote system is established, false
     * otherwise.
     */
    public abstract boolean isConnected();

    /**
     * Receive information from an InputStream.
     * @param input InputStream to receive from.
     * @return ByteBuffer of information that contains all of the incoming data.
     * @throws IOException because something is wrong somewhere.
     */
    protected ByteBuffer receiveBytes(InputStream input)
                                    throws IOException {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(
                        new JCALogRecord(this, LOG_MSG_ENTER,
                        new Object[]{input}));
        } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        }

        ByteBuffer toReturn;
        DataInputStream inputStream;
        inputStream = new DataInputStream(input);

        // The header is read through the DataInputStream wrapper and the body through a channel on
        // the same raw stream. DataInputStream reads nothing ahead, so the channel starts right
        // after the header.
        int toGive = preProcessRead(inputStream);
        // Starts with at most SIZE_CUSHION bytes (32768) and grows only as data fills it. A size
        // of zero or less gives a 32768-byte buffer and a single channel read of at most
        // CHUNK_SIZE bytes.
        toReturn = getBuffer(Math.min(toGive, SIZE_CUSHION));

        ByteBuffer holding = getReadBuffer();


        ReadableByteChannel channel = Channels.newChannel(input);

        receiveBytes(toGive,
                    toReturn,
                    holding,
                    channel);

        // Grow the buffer only as the announced data actually arrives.
        while ((toReturn.position() < toGive)
                    && !toReturn.hasRemaining()) {
            // Each step adds the smaller of what is still missing and the current capacity. For
            // 100000 announced bytes the capacity goes 32768, 65536, 100000. If the stream ends
            // early the loop stops with fewer bytes.
            toReturn = realloc(Math.min(toGive - toReturn.position(),
                        toReturn.capacity()), toReturn);
            receiveBytes(toGive - toReturn.position(),
                        toReturn,
                        holding,
                        channel);
        }


        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger()
                        .log(new JCALogRecord(this, LOG_MSG_EXIT,
                        new Object[]{input},
                        toReturn));
        } else if (isLoggable(
                    AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT));
        }


        // Returned unflipped: its position is the number of bytes received.
        return toReturn;
    }

    /**
     * Copies through the chunk buffer until givenSize bytes have been read in this call, the
     * target is full, or the stream ends. With a givenSize of zero or less it stops after the
     * first read.
     */
    protected void receiveBytes(int givenSize,
                        ByteBuffer buffer,
                        ByteBuffer read,
                        ReadableByteChannel channel)
                                    throws IOException {
        boolean stopped = false;
        int currentAmountRead = 0;
        int readMostRecent = 0;
        while (!stopped && buffer.hasRemaining()) {
            int wanted = Math.min(read.capacity(), buffer.remaining());
            if (givenSize > 0) {
                wanted = Math.min(wanted, givenSize - currentAmountRead);
            }
            // Capping each read keeps bytes beyond the announced size in the stream for the next
            // message.
            read.limit(wanted);
            if ((readMostRecent = channel.read(read)) < 0) {
                break;
            }
            currentAmountRead += readMostRecent;
            stopped = currentAmountRead >= givenSize;
            read.flip();
            read.limit(readMostRecent);
            buffer.put(read);
            read.clear();
            readMostRecent = 0;
        } //end while            
    }

    private ByteBuffer getReadBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(CHUNK_SIZE);
        return buffer;
    }

    protected ByteBuffer getBuffer() {
        return getBuffer(SIZE_CUSHION);
    }

    /**
     * A size of zero or less gives SIZE_CUSHION bytes.
     */
    private ByteBuffer getBuffer(int extra) {
        ByteBuffer toReturn;
        if (extra > 0) {
            toReturn = ByteBuffer.allocate(extra);
        } else {
            toReturn = ByteBuffer.allocate(SIZE_CUSHION);
        }
        return toReturn;
    }

    /**
     * The size matters only on the first call. Later calls return the same buffer cleared,
     * whatever size is asked for.
     */
    protected ByteBuffer getWriteBuffer(int size) {
        if (writeBuffer == null) {
            writeBuffer = ByteBuffer.allocate(size);
        }
        writeBuffer.clear();
        return writeBuffer;
    }

    /**
     * Copies the bytes from 0 to the buffer's position, e.g. five bytes for position 5. The
     * duplicate leaves the caller's position and limit alone.
     */
    protected byte[] pullArray(ByteBuffer buffer) {
        ByteBuffer bufferDupe = buffer.duplicate();
        byte[] copyHere = new byte[bufferDupe.flip().limit()];
        bufferDupe.get(copyHere);
        return copyHere;
    }

    /**
     * Method to reallocate the size of a buffer to the specified amount.  This
     * method is probably redundant and unnecessary.
     * @param extraSize Extra size to add to the ByteBuffer's limit size.  This is
     * net to the original size.
     * @param buffer ByteBuffer to reallocate.  It is flipped, copied and then
     * cleared.
     * @return A new ByteBuffer of size <i>extraSize</i> plus the limit of the
     * original <i>buffer</i>, holding the copied data and positioned after it.
     * This means you should still use it's flip() method.
     * 
     */
    protected ByteBuffer realloc(int extraSize,
                        ByteBuffer buffer) {
        // Capacity is the old limit plus extraSize, e.g. 32768 + 32768 = 65536, holding the old
        // bytes up to its position. The old buffer ends up cleared.
        ByteBuffer toReturn = ByteBuffer.allocate(buffer.limit() + extraSize);
        toReturn.clear();
        buffer.flip();
        toReturn.put(buffer);
        buffer.clear();
        buffer = null;
        return toReturn;
    }

    /**
     * Sends information from a ByteBuffer to an OutputStream.  It is the callers
     * responsibility to determine the size of the ByteBuffer that is sent and
     * to send the ByteBuffer in such a way so that it can be used efficiently.
     * @param stream OutputStream to send the data on (where you're sending it
     * <u>to</u>).
     * @param buffer ByteBuffer that contains the buffer to send.  A duplicate
     * of this buffer is written, flipped first if its position is not zero, so
     * the original buffer's state is not effected.
     */
    protected void sendBytes(ByteBuffer buffer, OutputStream stream)
                                    throws IOException {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(
                        new JCALogRecord(this, LOG_MSG_ENTER,
                        new Object[]{buffer, stream}));
        } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        }

        DataOutputStream outputStream;
        outputStream = new DataOutputStream(stream);

        // The header goes out before the body, through an unbuffered wrapper on the same stream,
        // so it precedes the body on the wire.
        preprocessSend(buffer, outputStream);

        ByteBuffer copy = buffer.duplicate();
        // A buffer at position 0 is taken as already flipped and sent from 0 to its limit.
        // Otherwise the bytes from 0 to its position are sent.
        if (copy.position() != 0) {
            copy.flip();
        }

        WritableByteChannel writer = Channels.newChannel(stream);
        writer.write(copy);

        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT,
                        new Object[]{buffer, stream}));
        } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT));
        }
    }

    /**
     * Sends information to the remote AWD System.
     * @param content ByteBuffer containing data to send.
     * @throws NullPointerException if the content ByteBuffer or it's
     * outputstream was null.
     */
    public void send(ByteBuffer content)
                                    throws IOException, NullPointerException {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER, content));
        } else if (isLoggable(
                    AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        } //end if/else
        // The read-only view, and the duplicate inside sendBytes, leave content's position and
        // limit unchanged.
        sendBytes(content.asReadOnlyBuffer(),
                    getOutputStream());
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT,
                        new Object[]{new Integer(content.duplicate().flip().limit())}));
        } else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT));
        }
    }

    /**
     * Returns a ByteBuffer of data received from the server.
     * @throws NullPointerException if the ByteBuffer or it's stream is null. 
     * @return ByteBuffer of data that was received from the server.
     */
    public ByteBuffer recieveBytes()
                                    throws IOException, NullPointerException {
        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_ENTER));
        }

        ByteBuffer toReturn = receiveBytes(getInputStream());

        if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
            getLogger().log(
                        new JCALogRecord(this, LOG_MSG_EXIT, toReturn));
        } else if (isLoggable(
                    AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
            getLogger().log(new JCALogRecord(this, LOG_MSG_EXIT));
        }

        return toReturn;

    }
}
