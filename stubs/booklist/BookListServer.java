/*
 * Stand-in for the book-list server, which can't be had here. It serves the two arrays that
 * ru.mirilia.mds.Api reads, GET /files and GET /books, from books.json beside this file, and the
 * audio files they name, GET /audio/<name>.wav: a generated tone, as many bytes long as the
 * "size" of its record says. "{base}" in a url becomes this server's own address.
 *
 * Start: java stubs/booklist/BookListServer.java [port]   (port 8089 unless given)
 */
package booklist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BookListServer {
    public static final int PORT = 8089;

    public static HttpServer start(int port, Path data) throws IOException {
        String base = "http://localhost:" + port + "/";
        String json = new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("{base}", base);
        String books = between(json, "\"books\"", "\"files\"");
        String files = between(json, "\"files\"", null);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/books", exchange -> send(exchange, "application/json", books.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files", exchange -> send(exchange, "application/json", files.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/audio/", exchange -> {
            String url = base + exchange.getRequestURI().getPath().substring(1);
            long size = sizeOf(files, url);
            if (size < 0) send(exchange, null, null);
            else send(exchange, "audio/wav", wav((int) size));
        });
        server.start();
        return server;
    }

    /** The array that follows the key, as text. */
    private static String between(String json, String key, String nextKey) {
        int start = json.indexOf('[', json.indexOf(key));
        int end = nextKey == null ? json.lastIndexOf(']') : json.lastIndexOf(']', json.indexOf(nextKey));
        return json.substring(start, end + 1);
    }

    /** The size of the file record with that url, 0 when it has none, -1 when there is none. */
    private static long sizeOf(String files, String url) {
        int at = files.indexOf("\"" + url + "\"");
        if (at < 0) return -1;
        int recordEnd = files.indexOf('}', at);
        int sizeAt = files.lastIndexOf("\"size\"", recordEnd);
        if (sizeAt < files.lastIndexOf('{', at)) return 0;
        String rest = files.substring(files.indexOf(':', sizeAt) + 1).trim();
        int digits = 0;
        while (digits < rest.length() && Character.isDigit(rest.charAt(digits))) digits++;
        return Long.parseLong(rest.substring(0, digits));
    }

    /** 8 kHz, 16-bit mono PCM (128 kbit/s): a 440 Hz tone filling the given file size. */
    public static byte[] wav(int size) {
        int dataSize = Math.max(size - 44, 0) & ~1;
        byte[] bytes = new byte[44 + dataSize];
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        for (int i = 0; i < dataSize / 2; i++) {
            buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return bytes;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/booklist/books.json"));
        System.out.println("Book-list server on http://localhost:" + port + "/ (Ctrl-C stops it)");
    }
}
