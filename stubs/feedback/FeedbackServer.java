// Stand-in for the game's feedback server, not the real one: an HTTP server on 127.0.0.1 that answers
// a multipart/form-data POST with what it received, as JSON:
// {"fields":{"name":"value",...},"imgs":[{"name":"a.png","size":123},...]}
// Run: java -cp target/classes feedback.FeedbackServer PORT
package feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {
    private static final Pattern PART = Pattern.compile(
            "(?s)\r\nContent-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*)\r\n");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = describe(exchange).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String describe(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 keeps a char a byte, so a file's length is its size in bytes.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        List<String> fields = new ArrayList<>();
        List<String> imgs = new ArrayList<>();
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            Matcher matcher = PART.matcher(part);
            if (!matcher.matches()) {
                continue;
            }
            if (matcher.group(2) == null) {
                byte[] value = matcher.group(3).getBytes(StandardCharsets.ISO_8859_1);
                fields.add(quote(matcher.group(1)) + ":" + quote(new String(value, StandardCharsets.UTF_8)));
            } else {
                imgs.add("{\"name\":" + quote(matcher.group(2)) + ",\"size\":" + matcher.group(3).length() + "}");
            }
        }
        return "{\"fields\":{" + String.join(",", fields) + "},\"imgs\":[" + String.join(",", imgs) + "]}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
