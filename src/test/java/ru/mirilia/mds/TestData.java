package ru.mirilia.mds;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Fills the database from the stub server's data file, as a refresh does. */
final class TestData {
    static final String FILE = "stubs/booklist/books.json";

    static void load() throws Exception {
        // The same port as BookListServer.PORT, so the files' urls point at that server when it
        // runs with the default.
        load("http://localhost:8089/");
    }

    /** With the files' urls on the given server. */
    static void load(String base) throws Exception {
        // "{base}" is replaced as the server does, so stored urls match the ones it serves.
        String json = new String(Files.readAllBytes(Paths.get(FILE)), StandardCharsets.UTF_8)
                .replace("{base}", base);
        JSONObject data = new JSONObject(json);
        Book.onApiGetFilesResults(data.getJSONArray("files"));
        Book.onApiGetBooksResults(data.getJSONArray("books"));
    }
}
