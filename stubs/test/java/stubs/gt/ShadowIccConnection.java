package stubs.gt;

import com.solmetro.gt.ndkproxy.icc.IccConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library's ICC sockets: a TCP connection on this machine's loopback
 * address. Both ends first exchange their certificates (the handshake data that IccConnection
 * collects); then each message is its JSON text followed by its attachments, which are read from
 * and written to the application through IccConnection's callbacks, as the library does.
 * {@link Peer} is the other application's end of such a connection.
 */
@Implements(IccConnection.class)
public class ShadowIccConnection {

    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Endpoint> endpoints = new ConcurrentHashMap<>();

    @RealObject
    private IccConnection realObject;

    @Implementation
    protected long _createServer(String serverName, int inputBufferSize, int outputBufferSize) {
        try {
            final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            final Endpoint endpoint = new Endpoint(realObject);
            endpoint.server = server;
            new Thread(() -> {
                try {
                    endpoint.run(server.accept());
                } catch (IOException e) {
                    endpoint.fail(e);
                } finally {
                    closeQuietly(server);
                }
            }, "ICC server " + serverName).start();
            return register(endpoint);
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int _getPort(long handle) {
        final Endpoint endpoint = endpoints.get(handle);
        return endpoint != null && endpoint.server != null ? endpoint.server.getLocalPort() : -1;
    }

    @Implementation
    protected long _createClient(int port, String address, int inputBufferSize, int outputBufferSize) {
        try {
            final Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
            final Endpoint endpoint = new Endpoint(realObject);
            new Thread(() -> endpoint.run(socket), "ICC client " + address).start();
            return register(endpoint);
        } catch (IOException e) {
            return -2;
        }
    }

    @Implementation
    protected boolean _send(long handle, String message, String[] fileLocations) {
        final Endpoint endpoint = endpoints.get(handle);
        if (endpoint == null || endpoint.closed) {
            return false;
        }
        endpoint.sender.execute(() -> endpoint.send(message, fileLocations));
        return true;
    }

    @Implementation
    protected boolean _sendDataForFile(long handle, String fileLocation, byte[] buffer, int bytesToWrite, int fileSize) {
        final Endpoint endpoint = endpoints.get(handle);
        return endpoint != null && endpoint.sendChunk(fileLocation, buffer, bytesToWrite, fileSize);
    }

    @Implementation
    protected void _close(long handle) {
        final Endpoint endpoint = endpoints.remove(handle);
        if (endpoint != null) {
            endpoint.close();
        }
    }

    private static long register(Endpoint endpoint) {
        final long handle = lastHandle.incrementAndGet();
        endpoints.put(handle, endpoint);
        return handle;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** One end of a connection: the wire format that both IccConnection's end and Peer use. */
    static class Wire {
        Socket socket;
        DataInputStream in;
        DataOutputStream out;

        void open(Socket socket, byte[] certificate) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            writeBytes(certificate);
        }

        void writeBytes(byte[] data) throws IOException {
            synchronized (this) {
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        }

        byte[] readBytes() throws IOException {
            final byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return data;
        }
    }

    /** IccConnection's end: calls back into it as the library does. */
    private static final class Endpoint extends Wire {
        final IccConnection connection;
        final ExecutorService sender = Executors.newSingleThreadExecutor();
        ServerSocket server;
        volatile boolean closed;
        volatile CountDownLatch fileSent;
        long fileBytesSent;
        boolean fileHeaderSent;

        Endpoint(IccConnection connection) {
            this.connection = connection;
        }

        void run(Socket socket) {
            try {
                if (!(Boolean) call("onReadyToConnectCallback")) {
                    closeQuietly(socket);
                    return;
                }
                open(socket, ReflectionHelpers.getField(connection, "handshakeData1"));
                if (!(Boolean) call("onConnectedCallback", ClassParameter.from(byte[].class, readBytes()))) {
                    close();
                    return;
                }
                while (!closed) {
                    receive();
                }
            } catch (EOFException e) {
                if (!closed) {
                    closed = true;
                    call("onClosingCallback");
                }
            } catch (IOException e) {
                fail(e);
            }
        }

        void receive() throws IOException {
            final String message = new String(readBytes(), StandardCharsets.UTF_8);
            final int count = in.readInt();
            if (count > 0) {
                call("onWillStartReceivingAttachmentsCallback", ClassParameter.from(int.class, count),
                        ClassParameter.from(String.class, message));
            }
            for (int i = 0; i < count; i++) {
                final String path = "Inbox/" + call("getConnectionName") + "/" + System.nanoTime() + "/" + in.readUTF();
                final long size = in.readLong();
                call("onWillStartReceivingAttachmentDataCallback", ClassParameter.from(String.class, path),
                        ClassParameter.from(long.class, size), ClassParameter.from(String.class, message));
                long received = 0;
                boolean last;
                do {
                    final int chunk = in.readInt();
                    in.readFully(ReflectionHelpers.getField(connection, "readBuffer"), 0, chunk);
                    received += chunk;
                    last = received >= size;
                    call("onReceiveAttachmentDataCallback", ClassParameter.from(int.class, chunk),
                            ClassParameter.from(String.class, path), ClassParameter.from(boolean.class, last),
                            ClassParameter.from(String.class, message));
                } while (!last);
            }
            call("onFinishedReceivingDataCallback", ClassParameter.from(String.class, message));
        }

        void send(String message, String[] files) {
            try {
                synchronized (this) {
                    writeBytes(message.getBytes(StandardCharsets.UTF_8));
                    out.writeInt(files == null ? 0 : files.length);
                    out.flush();
                }
                for (int i = 0; files != null && i < files.length && !closed; i++) {
                    fileSent = new CountDownLatch(1);
                    fileBytesSent = 0;
                    fileHeaderSent = false;
                    call("onReadyToSendAttachmentDataCallback", ClassParameter.from(String.class, files[i]));
                    fileSent.await(30, TimeUnit.SECONDS);
                }
                if (!closed) {
                    call("onFinishedSendingDataCallback");
                }
            } catch (IOException | InterruptedException e) {
                fail(e);
            }
        }

        boolean sendChunk(String file, byte[] buffer, int count, int fileSize) {
            try {
                synchronized (this) {
                    if (!fileHeaderSent) {
                        out.writeUTF(new File(file).getName());
                        out.writeLong(fileSize);
                        fileHeaderSent = true;
                    }
                    out.writeInt(count);
                    out.write(buffer, 0, count);
                    out.flush();
                }
                fileBytesSent += count;
                if (fileBytesSent >= fileSize) {
                    fileSent.countDown();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void fail(Exception e) {
            if (!closed) {
                closed = true;
                call("onErrorCallback", ClassParameter.from(int.class, 1), ClassParameter.from(String.class, String.valueOf(e)));
            }
        }

        void close() {
            closed = true;
            if (fileSent != null) {
                fileSent.countDown();
            }
            sender.shutdown();
            closeQuietly(socket);
            closeQuietly(server);
        }

        Object call(String callback, ClassParameter<?>... parameters) {
            return ReflectionHelpers.callInstanceMethod(connection, callback, parameters);
        }
    }

    /** A message as a peer receives it: its JSON text and its attachments by file name. */
    public static final class Message {
        public final String json;
        public final Map<String, byte[]> attachments = new LinkedHashMap<>();

        Message(String json) {
            this.json = json;
        }
    }

    /**
     * The other application's end of an ICC socket: it listens for, or connects to, this
     * application and exchanges messages in the library's format.
     */
    public static final class Peer extends Wire implements Closeable {
        private final byte[] certificate;
        private ServerSocket server;
        private byte[] peerCertificate;

        private Peer(byte[] certificate) {
            this.certificate = certificate;
        }

        /** Listens on a loopback port (see {@link #getPort()}); the handshake runs on the first read. */
        public static Peer listen(byte[] certificate) throws IOException {
            final Peer peer = new Peer(certificate);
            peer.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            return peer;
        }

        public static Peer connect(int port, byte[] certificate) throws IOException {
            final Peer peer = new Peer(certificate);
            peer.open(new Socket(InetAddress.getLoopbackAddress(), port), certificate);
            peer.peerCertificate = peer.readBytes();
            return peer;
        }

        public int getPort() {
            return server.getLocalPort();
        }

        /** @return the certificate the application presented in the handshake */
        public byte[] getPeerCertificate() throws IOException {
            accept();
            return peerCertificate;
        }

        public void send(String json, Map<String, byte[]> attachments) throws IOException {
            accept();
            synchronized (this) {
                writeBytes(json.getBytes(StandardCharsets.UTF_8));
                out.writeInt(attachments.size());
                for (Map.Entry<String, byte[]> attachment : attachments.entrySet()) {
                    out.writeUTF(attachment.getKey());
                    out.writeLong(attachment.getValue().length);
                    out.writeInt(attachment.getValue().length);
                    out.write(attachment.getValue());
                }
                out.flush();
            }
        }

        public Message receive() throws IOException {
            accept();
            socket.setSoTimeout(30000);
            final Message message = new Message(new String(readBytes(), StandardCharsets.UTF_8));
            for (int count = in.readInt(); count > 0; count--) {
                final String name = in.readUTF();
                final long size = in.readLong();
                final ByteArrayOutputStream data = new ByteArrayOutputStream();
                do {
                    final byte[] chunk = new byte[in.readInt()];
                    in.readFully(chunk);
                    data.write(chunk);
                } while (data.size() < size);
                message.attachments.put(name, data.toByteArray());
            }
            return message;
        }

        private void accept() throws IOException {
            if (socket == null) {
                server.setSoTimeout(30000);
                open(server.accept(), certificate);
                peerCertificate = readBytes();
            }
        }

        @Override
        public void close() {
            closeQuietly(socket);
            closeQuietly(server);
        }
    }
}
