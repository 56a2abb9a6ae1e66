// Stand-in for the publisher's server, which can't be had here: serves the files of one folder
// (by default stubs/publisher/files: the app lists lwp1.xml and newapps.xml and their icons) over
// HTTPS on 127.0.0.1. The app keeps its own https://publisher.example/... URLs and reaches this
// server as its HTTPS proxy (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>): the server
// answers each CONNECT itself, under a self-signed certificate for publisher.example that the JDK's
// keytool makes at start, which a client trusts through context().
// Run: java stubs/publisher/PublisherServer.java [port [folder]]
package publisher;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class PublisherServer {
    private static final String HOST = "publisher.example";
    private static SSLContext context;
    private final Path root;
    private final ServerSocket socket;

    private PublisherServer(int port, Path folder) throws Exception {
        root = folder.toAbsolutePath().normalize();
        context();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    /** Starts serving the folder; port 0 takes a free port, which port() tells. */
    public static PublisherServer start(int port, Path folder) throws Exception {
        return new PublisherServer(port, folder);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The server's key and certificate, which the same context also trusts. */
    public static synchronized SSLContext context() throws Exception {
        if (context == null) {
            Path store = Files.createTempDirectory("publisher").resolve("publisher.p12");
            String password = "publisher";
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storepass", password, "-alias", HOST, "-keyalg", "RSA",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return context;
    }

    /** Answers the client's CONNECT, then one GET inside the TLS tunnel. */
    private void serve(Socket client) {
        try (Socket plain = client) {
            head(plain.getInputStream());
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(plain, HOST, plain.getPort(), false);
            tls.setUseClientMode(false);
            String target = head(tls.getInputStream()).split(" ")[1];
            Path file = root.resolve(URI.create(target).getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            OutputStream out = tls.getOutputStream();
            out.write(((body != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                    + (body != null ? body.length : 0) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            tls.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Reads a request's line and headers, up to the blank line. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            head.append((char) b);
        }
        return head.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/publisher/files");
        PublisherServer server = start(port, folder);
        System.out.println("Serving " + folder + " as " + HOST + " through the HTTPS proxy 127.0.0.1:" + server.port());
    }
}
