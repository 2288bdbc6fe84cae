/*
 * Stand-in for the feedback server, in this project's stubs/: the maker's server can't be had, so
 * this small receiver listens where R.string.feedback_url points (localhost:8090/feedback) and
 * keeps every body posted to it.
 *
 * Run after a build: java -cp target/test-classes host.FeedbackReceiver
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackReceiver {

    public static final int PORT = 8090;

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    private FeedbackReceiver(HttpServer server) {
        this.server = server;
    }

    public static FeedbackReceiver start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        final FeedbackReceiver receiver = new FeedbackReceiver(server);
        server.createContext("/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buffer = new byte[4096];
                    for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                        body.write(buffer, 0, read);
                    }
                }
                String text = body.toString("UTF-8");
                receiver.received.add(text);
                System.out.println("feedback: " + text);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        return receiver;
    }

    /** The bodies received so far, oldest first. */
    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Feedback receiver on http://localhost:" + PORT + "/feedback");
    }
}
