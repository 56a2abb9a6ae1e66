// Stand-in for the publisher's server, which can't be had here: serves the files of one folder
// (by default stubs/publisher/files: the app lists lwp1.xml and newapps.xml and their icons) on
// 127.0.0.1. The app keeps its own URLs and reaches this server through the JVM's proxy setting:
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Run: java stubs/publisher/PublisherServer.java [port [folder]]
package publisher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PublisherServer {
    /** Starts serving the folder; port 0 takes a free port, which the returned server tells. */
    public static HttpServer start(int port, Path folder) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/publisher/files");
        HttpServer server = start(port, folder);
        System.out.println("Serving " + folder + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
