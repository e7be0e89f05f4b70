import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the store server that GameMIDlet reports its first download to
 * (http://store.example/wap/detail.aspx?...), which cannot be reached from here. It answers
 * every request with status 200 and a short body, and appends "METHOD URI" of each request to
 * the log file. The emulator's JVM reaches it as an HTTP proxy:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run: java stubs/StoreServer.java PORT LOGFILE
 */
public class StoreServer {

    public static void main(String[] args) throws IOException {
        final String log = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (StoreServer.class) {
                    Writer out = new FileWriter(log, true);
                    out.write(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n");
                    out.close();
                }
                byte[] body = "OK".getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream stream = exchange.getResponseBody();
                stream.write(body);
                stream.close();
            }
        });
        server.start();
        System.out.println("store stand-in listening on 127.0.0.1:" + args[0] + ", logging to " + log);
    }
}
