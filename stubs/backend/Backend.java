// Stand-in for the app's backend, which is not served: a small server on this machine. It answers the settings GET
// per package from a data file, stores PUT feedback, and serves the images its data names.
// Start it from the project root: java stubs/backend/Backend.java [port, 8642] [data file, stubs/backend/data.properties]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.properties").toAbsolutePath();
        Path images = Paths.get("stubs/backend/images");
        Path feedback = data.resolveSibling("feedback.jsonl");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);

        // GET api/settings/<package>: a package that the data lists gets "sukses" and its settings, any other one
        // the apps offered instead. "{server}" in the data is the address that the request came to.
        server.createContext("/api/settings/", x -> {
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(data, UTF_8)) {
                p.load(r);
            }
            String pkg = x.getRequestURI().getPath().substring("/api/settings/".length());
            String ads = p.getProperty("ads", "[]");
            String settings = p.getProperty(pkg);
            String body = settings == null ? "{\"code\":\"not_listed\",\"ads\":" + ads + "}"
                    : "{\"code\":\"sukses\",\"ads\":" + ads + "," + settings.trim().substring(1);
            send(x, 200, "application/json", body.replace("{server}", "http://" + x.getRequestHeaders().getFirst("Host") + "/"));
        });

        // PUT api/feedback: appends the {package_name, feedback} body as one line and answers with its number.
        server.createContext("/api/feedback", x -> {
            if (!x.getRequestMethod().equals("PUT")) {
                send(x, 405, "text/plain", "PUT only");
                return;
            }
            String line = new String(x.getRequestBody().readAllBytes(), UTF_8).replace('\n', ' ') + "\n";
            Files.writeString(feedback, line, UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(x, 200, "application/json", "{\"status\":\"received as #" + Files.readAllLines(feedback, UTF_8).size() + "\"}");
        });

        server.createContext("/images/", x -> {
            Path file = images.resolve(Paths.get(x.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(file)) {
                send(x, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(x, 404, "text/plain", "no such image");
            }
        });
        server.start();
        System.out.println("Backend on http://localhost:" + port + "/ with " + data);
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
