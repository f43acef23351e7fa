package soundsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the sounds API server, which can't be had here: answers POST /mobil/api.php on
 * this machine. A request whose JSON body carries a securityKey gets
 * {"code":"200","msg":[{"id","name","file_path","category_name"},…]} built from the table of
 * sounds in a tab-separated file (sounds.tsv beside this file); one without gets code "401".
 * Run alone: java stubs/server/soundsapi/SoundsApiServer.java [port] [table]
 */
public class SoundsApiServer {
    private static final Pattern SECURITY_KEY = Pattern.compile("\"securityKey\"\\s*:\\s*\"[^\"]+\"");
    private static final String[] FIELDS = {"id", "name", "file_path", "category_name"};

    public static HttpServer start(int port, Path table) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobil/api.php", exchange -> answer(exchange, table));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path table) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json;
        if (!SECURITY_KEY.matcher(body).find()) {
            json = "{\"code\":\"401\",\"msg\":\"securityKey missing\"}";
        } else {
            StringBuilder msg = new StringBuilder();
            List<String> rows = Files.readAllLines(table, StandardCharsets.UTF_8);
            for (String row : rows.subList(1, rows.size())) {
                if (row.isBlank()) continue;
                String[] cells = row.split("\t");
                msg.append(msg.length() == 0 ? "{" : ",{");
                for (int i = 0; i < FIELDS.length; i++) {
                    msg.append(i == 0 ? "" : ",").append('"').append(FIELDS[i]).append("\":\"")
                            .append(cells[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                msg.append('}');
            }
            json = "{\"code\":\"200\",\"msg\":[" + msg + "]}";
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path table = Path.of(args.length > 1 ? args[1] : "stubs/server/sounds.tsv");
        start(port, table);
        System.out.println("Sounds API stand-in on http://127.0.0.1:" + port + "/mobil/api.php");
    }
}
