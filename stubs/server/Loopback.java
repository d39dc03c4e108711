// Part of the server stand-ins: starts one of them on loopback, on a port the system picks.
package server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

final class Loopback {
    private Loopback() {
    }

    /** Serves every path with the handler; returns the base URL, "http://127.0.0.1:PORT/". */
    static String serve(HttpHandler handler) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
