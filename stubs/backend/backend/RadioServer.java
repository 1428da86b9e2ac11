/*
 * Stand-in for the radio's server, which cannot be had here: a small HTTP server on this machine
 * that answers the app from its own files in stubs/backend/data. It checks the client and token the
 * app sends, answers the programme list, the song now playing (the playlist, one entry a turn, with
 * the cover it serves), the stream status and the newest version from its settings, and keeps each
 * contact message that holds every field the app sends, over HTTPS alone. The contact form reaches it
 * through Java's https.proxyHost and https.proxyPort settings: a CONNECT tunnel on this machine leads
 * to its HTTPS side, which shows a certificate made for the contact host at each start.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * One instance serves the plain HTTP side and the HTTPS side through the same synchronized handle
 * method, so the playlist turn and the request counts are shared by both. handle reads settings
 * and programmes on every request, so tests may change them while the server runs.
 */
public class RadioServer {

    public static final int PORT = 8765;
    /**
     * This path is relative to the working directory, so the server must be started from the
     * project root.
     */
    private static final Path DATA = Paths.get("stubs", "backend", "data");
    /**
     * A contact message is kept only when all of these are present and non-empty. They are checked
     * in this order, so the first missing one is named in the 400 answer.
     */
    private static final String[] CONTACT_FIELDS =
            {"nome", "email", "assunto", "mensagem", "cliente", "radio", "sistema", "dispositivo"};

    /**
     * Must hold cliente, token, status, versionCode and contactHost; status and versionCode must
     * parse as whole numbers.
     */
    public final Properties settings = new Properties();
    /** The programme list, a JSON array. */
    public String programmes;
    /**
     * Holds one entry per non-blank line of playlist.txt, split on '|'. Index 0 is answered as
     * album and index 1 as interprete, so each line needs two fields.
     */
    public final List<String[]> playlist = new ArrayList<>();
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    /** Requests received, by path. */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private final byte[] cover;
    /**
     * Changed only inside the synchronized handle, so two requests never take the same turn.
     */
    private int turn;
    private final HttpServer server;
    /** The certificate of the HTTPS side, for the settings' contactHost. */
    public final HeldCertificate certificate;
    private final HttpsServer secure;
    private final ServerSocket tunnel;

    public RadioServer(int port) throws IOException {
        // Settings are loaded first because the certificate below is made for their contactHost.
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
        certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(settings.getProperty("contactHost")).build();
        secure = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(
                new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        secure.createContext("/", this::handle);
        secure.start();
        tunnel = new ServerSocket(0, 50, secure.getAddress().getAddress());
        Thread accepting = new Thread(this::acceptTunnels);
        accepting.setDaemon(true);
        accepting.start();
    }

    /** The port of the CONNECT tunnel, for https.proxyPort. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        // Closing the tunnel makes the blocked accept throw, and the loop then ends because the
        // socket is closed.
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** Answers each CONNECT and then carries its bytes both ways to the HTTPS side. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // Reads unbuffered, byte by byte, so the TLS bytes after the request stay in the
                // stream for the pipe. last holds the four most recent bytes, and each shift drops
                // the oldest.
                for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; ) {
                    last = last << 8 | c; // up to the blank line that ends the CONNECT request
                }
                // Every CONNECT gets success and is led to the HTTPS side, whatever host it names.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket(secure.getAddress().getAddress(), secure.getAddress().getPort());
                pipe(in, server.getOutputStream(), server);
                pipe(server.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // closed by stop, or a client that went away
            }
        }
    }

    /**
     * Uses one daemon thread per direction. Closing the socket when its copy ends also ends the
     * copy running the other way.
     */
    private static void pipe(InputStream from, OutputStream to, Socket closedAtEnd) {
        Thread thread = new Thread(() -> {
            try (closedAtEnd) {
                from.transferTo(to);
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The cover and the contact form are matched before the cliente and token check, so they need
     * no credentials.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        Map<String, String> form = readForm(exchange);
        if (path.equals("/capa.png")) {
            send(exchange, 200, "image/png", cover);
        } else if (path.equals("/contato_radio_salvar.php")) {
            // Only the HTTPS side hands over an HttpsExchange, so a contact message over plain
            // HTTP gets 403.
            if (!(exchange instanceof HttpsExchange)) {
                sendJson(exchange, 403, "{\"erro\": \"https\"}");
                return;
            }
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
            // A missing cliente or token comes back from the form as null, which never equals the
            // setting, so the request is refused.
            sendJson(exchange, 403, "{\"erro\": \"cliente\"}");
        } else if (path.equals("/programacao.php")) {
            sendJson(exchange, 200, programmes);
        } else if (path.equals("/tocando.php")) {
            // With three entries, the first four requests get entries 0, 1, 2 and then 0 again.
            String[] song = playlist.get(turn++ % playlist.size());
            // The cover link is built from the Host header, so it points back at the host and port
            // the client used.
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

    /**
     * Reads only the request body, never the query string. Pairs with no '=' or starting with one
     * are dropped, and a repeated key keeps its last value.
     */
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
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; a"b becomes "a\"b".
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
