/*
 * Runs one STAS session over a connected socket as a MessageChannel. Each message on the wire is
 * preceded by a two-byte unsigned length, so readMessage reads that length and then exactly that
 * many bytes into a reused 20000-byte buffer before parsing, while writeMessage serializes after a
 * two-byte gap at the front of its own buffer and sends the whole range. Bytes in both directions
 * go to an optional MessageLogger, after credential values in login and user messages are
 * overwritten with '*'. The static connect method builds a plain or SSL socket, creating one SSL
 * socket factory that all later SSL connections share.
 */
package com.peltalor.stas;

import com.peltalor.util.HostEndpoint;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.Preconditions;
import com.peltalor.util.dingo.MessageLogger;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public class StasConnection2 implements MessageChannel {

    private static final Logger logger = Logger.getLogger(StasConnection2.class);
    /**
     * Message types whose received bytes have credential values masked before logging; on the
     * sending side only MSG_API_LOGIN is masked.
     */
    private static final List<String> USER_DETAILS_MESSAGES = new ArrayList<String>() {{
        add(StasMessage.MSG_STAS_LOGIN_SUCCESS);
        add(StasMessage.MSG_STAS_PATS_USER_INSERT);
        add(StasMessage.MSG_STAS_PATS_USER_UPDATE);
        add(StasMessage.MSG_STAS_PATS_USER_DELETE);
    }};
    /**
     * Field names whose values maskUserDetails overwrites; each is matched as the name immediately
     * followed by '='.
     */
    private static final List<String> USER_DETAIL_TAGS = new ArrayList<String>() {{
        add("Usr");
        add("Pwd");
        add("Pwd2");
        add("OTP");
        add("NPw");
    }};
    private final Socket socket;
    /**
     * Fixed at 20000 bytes, so that is the largest readable message even though the length prefix
     * can announce up to 65535; readMessage uses this buffer without any lock.
     */
    private final byte[] receiveBuffer;
    /**
     * Also the lock in writeMessage, so concurrent writers serialize and send one message at a
     * time.
     */
    private final byte[] sendBuffer;
    private DataOutputStream output;
    private DataInputStream input;
    private final MessageLogger messageLogger;
    /**
     * Created lazily by connect under the class lock and then reused for every later SSL
     * connection.
     */
    private static SocketFactory sslSocketFactory = null;

    /**
     * Requires a non-null socket that is already connected; both buffers are allocated here and
     * the streams are opened from the socket.
     */
    public StasConnection2(Socket socket, MessageLogger messageLogger) throws IOException {
        Preconditions.requireNonNull(socket, "Socket cannot be null");
        Preconditions.checkArgument(socket.isConnected(), "Socket is not connected");
        this.messageLogger = messageLogger;
        this.socket = socket;
        this.receiveBuffer = new byte[20000];
        this.sendBuffer = new byte[20000];
        initStreams();
        logger.warn(String.format("Connected to STAS %s:%d", socket.getInetAddress().getHostAddress(), socket.getPort()));
    }

    private void initStreams() throws IOException {
        OutputStream os = socket.getOutputStream();
        InputStream inputStream = socket.getInputStream();
        BufferedOutputStream bos = new BufferedOutputStream(os);
        output = new DataOutputStream(bos);
        input = new DataInputStream(inputStream);
    }

    @Override
    public void writeMessage(StasMessage message) throws IOException {
        int packetStart = 2;  // reserve space for length
        synchronized (sendBuffer) {
            try {
                // serialize writes the message from offset 2 and returns the offset just past its
                // end, which is also the number of bytes to send starting at offset 0.
                int offsetAfterMessage = message.serialize(sendBuffer, packetStart);
                output.write(sendBuffer, 0, offsetAfterMessage);
                // Masking runs only after write has copied or sent the bytes, so the peer gets the
                // real credentials while the logged copy shows '*'; masking first would send
                // asterisks.
                if (message.getField("Msg").equals(StasMessage.MSG_API_LOGIN)) {
                    maskUserDetails(sendBuffer, offsetAfterMessage);
                }
                // The logged range skips the two leading bytes, matching the receive side, which
                // logs only the message body.
                logMessage(sendBuffer, packetStart, offsetAfterMessage - packetStart, MessageLogger.LogMessageTag.SENT_MESSAGE);
                // Pushes whatever BufferedOutputStream still holds out to the socket.
                output.flush();
            } catch (SocketException soEx) {
                logger.error(soEx.getLocalizedMessage(), soEx);
                throw soEx;
            }
        }
    }

    @Override
    public StasMessage readMessage() throws IOException {
        // Reads the big-endian two-byte prefix, giving 0 to 65535; end of stream here surfaces as
        // EOFException from DataInputStream.
        int messageLength = input.readUnsignedShort();
        // A zero length is logged and yields null rather than an exception, so callers must handle
        // a null message.
        if (messageLength > 0) {
            return readMessage(messageLength);
        } else {

            logger.error("Message length of " + messageLength+ " received");
            return null;
        }
    }

    private StasMessage readMessage(int length) throws IOException {
        int bytesRead = 0;

        if (length <= 0) {
            throw new IOException("Invalid length: " + length);
        }

        // An oversized message is not read; up to 100 of its bytes are pulled in only to print
        // them as numbers in the exception text, and the rest stay unread on the stream.
        if (length > receiveBuffer.length) {
            StringBuilder  sb = new StringBuilder();
            int ii = input.read(receiveBuffer, 0, 100);
            sb.append(" Message [");
            for (int index=0;index<ii;index++) {
              sb.append(receiveBuffer[index]).append(",");
            }

            sb.append("...... ]");


            throw new IOException("Message cannot be read into the buffer. Message lenght=" + length + "\t Buffer lenght=" + receiveBuffer.length + sb.toString());
        }


        // A single read may return fewer bytes than asked for, so the loop keeps reading at the
        // advancing offset; length 500 arriving as 300 and then 200 bytes takes two passes, and a
        // -1 at end of stream ends in EOFException.
        do {
            int newBytesRead = input.read(receiveBuffer, bytesRead, length - bytesRead);
            if (newBytesRead <= 0) {
                throw new EOFException();
            }
            bytesRead += newBytesRead;
        } while (bytesRead < length);

        if (bytesRead != length) {
            throw new IllegalStateException("Message not expected size. Expected: " + length + " Actual: " + bytesRead);
        }
        StasMessage message = new StasMessage();
        // Parsing happens before any masking, so the returned message keeps the real field values.
        message.parseMessage(receiveBuffer, length);

        // A message without a Msg field is logged unmasked and then rejected with its raw text in
        // the exception.
        if (message.getField("Msg") == null) {
            logMessage(receiveBuffer, 0, length, MessageLogger.LogMessageTag.RECEIVED_MESSAGE);
            throw new IOException("Message without Message ID received. " + new String(receiveBuffer, 0, length));
        } else {
            if (USER_DETAILS_MESSAGES.contains(message.getField("Msg"))) {
                maskUserDetails(receiveBuffer, length);
            }
            logMessage(receiveBuffer, 0, length, MessageLogger.LogMessageTag.RECEIVED_MESSAGE);
        }
        return message;
    }

    @Override
    public boolean isReady() {
        return socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void flush() throws IOException {
        socket.close();
        logger.warn("STAS socket closed");
    }

    /**
     * Opens a plain socket, or an SSL socket from the shared factory when useSsl is set, applies
     * timeoutInSeconds through setSoTimeout, and wraps the socket in a new connection.
     */
    public static MessageChannel connect(HostEndpoint hostEndpoint, MessageLogger messageLogger, boolean useSsl, final int timeoutInSeconds) throws IOException {
        Socket socket;
        if (!useSsl) {
            socket = new Socket(hostEndpoint.getAddress(), hostEndpoint.getPort());
        } else {
            // it must be an ssl Connection
            synchronized (StasConnection2.class) {
                // Checked under the class lock so that concurrent first connections build only one
                // factory.
                if (sslSocketFactory == null) {
                    String jssl = JnlpAwareProperties.getProperty("ssl-certificate");
                    // A non-blank ssl-certificate property selects the factory loaded by class
                    // name; any Throwable while loading is logged and leaves the factory null, so
                    // the JDK default is used below.
                    if (jssl != null && jssl.trim().length() > 0) {
                        // attempt to load the peltalor ssl library
                        try {
                            sslSocketFactory = (SocketFactory) Class.forName("com.peltalor.net.ssl.JSSLSocketFactory").getConstructor().newInstance();
                            // Set only when this factory is first created, so timeoutInSeconds
                            // from later connect calls does not change it.
                            System.setProperty("com.peltalor.net.ssl.timeout", Integer.toString(timeoutInSeconds));
                            logger.error("Using JSSL for SSL communication");
                        } catch (Throwable e) {
                            logger.error("Failed to load JSSL socket factory", e);
                        }
                    }
                    if (sslSocketFactory == null) {
                        disableWeakAlgorithms();
                        sslSocketFactory = SSLSocketFactory.getDefault();
                    }
                }
            }
            socket = sslSocketFactory.createSocket(hostEndpoint.getAddress(), hostEndpoint.getPort());
            // Only SSLSocket instances are limited to TLSv1.2 and get HTTPS endpoint
            // identification, which checks the server certificate against the host name; sockets
            // of another type keep their own settings.
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
                SSLParameters sslParameters = ((SSLSocket) socket).getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket) socket).setSSLParameters(sslParameters);
            }
        }
        socket.setSoTimeout(timeoutInSeconds);
        return new StasConnection2(socket, messageLogger);
    }

    private static void disableWeakAlgorithms() {
        // keeps the JDK's list of disabled TLS algorithms and makes sure SSLv3 is part of it
        String disabled = Security.getProperty("jdk.tls.disabledAlgorithms");
        // For example, an empty value becomes "SSLv3" and "RC4, DES" becomes "RC4, DES, SSLv3"; a
        // value already containing SSLv3 is left as it is.
        if (disabled == null || disabled.trim().length() == 0) {
            Security.setProperty("jdk.tls.disabledAlgorithms", "SSLv3");
        } else if (!disabled.contains("SSLv3")) {
            Security.setProperty("jdk.tls.disabledAlgorithms", disabled + ", SSLv3");
        }
    }

    /**
     * Overwrites with '*', in place, the value of every occurrence of each tag within data[0,
     * length). A value runs from just after "tag=" to the next byte with value 1, or to length if
     * none follows, so Pwd=abc followed by byte 1 becomes Pwd=*** with the separator kept. The
     * search runs on an unmodified string copy, and masking keeps byte positions, so its indexes
     * stay valid for the array.
     */
    private void maskUserDetails(byte[] data, int length) {
        String str = new String(data, 0, length);
        for (String tag : USER_DETAIL_TAGS) {
            String tagPrefix = tag + "=";
            int tagPos = str.indexOf(tagPrefix);
            while (tagPos >= 0) {
                int valueStart = tagPos + tag.length() + 1;
                int valueEnd = str.indexOf(1, valueStart);
                if (valueEnd < 0) {
                    valueEnd = length;
                }
                for (int cc = valueStart; cc < valueEnd; cc++) {
                    data[cc] = '*';
                }
                // Searching again from the value start lets repeated occurrences of the same tag
                // all be masked.
                tagPos = str.indexOf(tagPrefix, valueStart);
            }
        }
    }

    /**
     * A null messageLogger turns logging off; an IOException from the logger is logged and
     * swallowed so that it does not fail the send or receive.
     */
    private void logMessage(byte[] ba, int offset, int length, MessageLogger.LogMessageTag tag) {
        if (messageLogger == null) {
            return;
        }
        try {
            messageLogger.write(ba, offset, length, tag);
        } catch (IOException e) {
            logger.error(e.getLocalizedMessage(), e);
        }
    }
}
