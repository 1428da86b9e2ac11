/*
 * Stand-in for the radio's server, which cannot be had here: a small HTTP server on this machine
 * that answers the app from its own files in stubs/backend/data. It checks the client and token the
 * app sends, answers the programme list, the song now playing (the playlist, one entry a turn, with
 * the cover it serves), the stream status and the newest version from its settings, and keeps each
 * contact message that holds every field the app sends. The contact form reaches it through Java's
 * http.proxyHost and http.proxyPort settings.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadioServer {

    public static final int PORT = 8765;
    private static final Path DATA = Paths.get("stubs", "backend", "data");
    private static final String[] CONTACT_FIELDS =
            {"nome", "email", "assunto", "mensagem", "cliente", "radio", "sistema", "dispositivo"};

    public final Properties settings = new Properties();
    /** The programme list, a JSON array. */
    public String programmes;
    public final List<String[]> playlist = new ArrayList<>();
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    /** Requests received, by path. */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private final byte[] cover;
    private int turn;
    private final HttpServer server;

    public RadioServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA.resolve("settings.properties"))) {
            settings.load(reader);
        }
        programmes = Files.readString(DATA.resolve("programacao.json"));
        for (String line : Files.readAllLines(DATA.resolve("playlist.txt"))) {
            if (!line.isBlank()) playlist.add(line.split("\\|"));
        }
        cover = Files.readAllBytes(DATA.resolve("capa.png"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        Map<String, String> form = readForm(exchange);
        if (path.equals("/capa.png")) {
            send(exchange, 200, "image/png", cover);
        } else if (path.equals("/contato_radio_salvar.php")) {
            for (String field : CONTACT_FIELDS) {
                if (form.getOrDefault(field, "").isEmpty()) {
                    sendJson(exchange, 400, "{\"erro\": \"campo " + field + "\"}");
                    return;
                }
            }
            messages.add(form);
            sendJson(exchange, 200, "{\"ok\": true}");
        } else if (!settings.getProperty("cliente").equals(form.get("cliente"))
                || !settings.getProperty("token").equals(form.get("token"))) {
            sendJson(exchange, 403, "{\"erro\": \"cliente\"}");
        } else if (path.equals("/programacao.php")) {
            sendJson(exchange, 200, programmes);
        } else if (path.equals("/tocando.php")) {
            String[] song = playlist.get(turn++ % playlist.size());
            String coverUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/capa.png";
            sendJson(exchange, 200, "{\"album\": " + quote(song[0]) + ", \"interprete\": " + quote(song[1])
                    + ", \"capa\": " + quote(coverUrl) + "}");
        } else if (path.equals("/status.php")) {
            sendJson(exchange, 200, "{\"status\": " + Long.parseLong(settings.getProperty("status")) + "}");
        } else if (path.equals("/versao.php")) {
            sendJson(exchange, 200, "{\"versionCode\": " + Long.parseLong(settings.getProperty("versionCode")) + "}");
        } else {
            sendJson(exchange, 404, "{\"erro\": \"endereco\"}");
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
