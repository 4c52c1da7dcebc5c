/*
 * Stand-in for the remote EIS that the adapter talks to; not the real system. On a TCP port it
 * speaks the adapter's framing (three big-endian ints 1, length, 0, then the body) and keeps
 * serving frames on a connection; on an HTTP port it answers POSTs to /eis. Each reply is the
 * request wrapped in <response>...</response>, an XML declaration dropped, framed the same way
 * back. In encrypt mode it decrypts each request and encrypts each reply with JAWDEncryption. It
 * prints what it received.
 *
 * Usage: java standin.StandInEIS <tcpPort> <httpPort> [encrypt]
 */
package standin;

import com.dstsystems.awd.IAWDEncryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInEIS {

    private final IAWDEncryption encryption;
    private final ServerSocket tcp;
    private final HttpServer http;
    private final List<String> received = new CopyOnWriteArrayList<>();

    /**
     * Listens on loopback; a port of 0 lets the system pick one.
     */
    public StandInEIS(int tcpPort, int httpPort, boolean encrypt) throws Exception {
        encryption = encrypt ? (IAWDEncryption) Class.forName("JAWDEncryption").getDeclaredConstructor().newInstance() : null;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(tcpPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/eis", this::answer);
        http.start();
        Thread acceptor = new Thread(this::accept, "stand-in EIS");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        StandInEIS eis = new StandInEIS(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                args.length > 2 && args[2].equals("encrypt"));
        System.out.println("Stand-in EIS: TCP port " + eis.getTcpPort() + ", HTTP http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + eis.getHttpPort() + "/eis");
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /**
     * Each request's body as it arrived, before any decryption.
     */
    public List<String> getReceived() {
        return received;
    }

    public void stop() throws IOException {
        http.stop(0);
        tcp.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = tcp.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readInt();
                in.readFully(body);
                byte[] reply = reply(body);
                out.writeInt(1);
                out.writeInt(reply.length);
                out.writeInt(0);
                out.write(reply);
                out.flush();
            }
        } catch (EOFException closed) {
            // the adapter closed the connection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            reply = reply(exchange.getRequestBody().readAllBytes());
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Bytes are kept as they are (ISO-8859-1 maps each byte to one char), so binary bodies pass.
     */
    private byte[] reply(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        received.add(text);
        System.out.println("Stand-in EIS received: " + text);
        if (encryption != null) {
            text = new String(crypt(body, false), StandardCharsets.ISO_8859_1);
            System.out.println("Stand-in EIS decrypted: " + text);
        }
        byte[] reply = ("<response>" + text.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "") + "</response>")
                .getBytes(StandardCharsets.ISO_8859_1);
        return encryption != null ? crypt(reply, true) : reply;
    }

    private byte[] crypt(byte[] data, boolean encrypt) throws Exception {
        IAWDEncryption.EncryptionObjDef def = new IAWDEncryption.EncryptionObjDef(data);
        return (encrypt ? encryption.awdEncryptData(def, false) : encryption.awdDecryptData(def, false)).getData();
    }
}
