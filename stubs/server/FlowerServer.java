// Stand-in for the flower app's server on 127.0.0.1 (com.sun.net.httpserver): JSON API /v1/..., upload /upload, files /files/, catalogue pictures /catalog/, wiki /wiki/NAME, update files /v1/fs/.../NAME from the folder "update" beside "data".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FlowerServer {
    private final HttpServer http;
    final FlowerService service;
    private final File updates;
    private int uploads;

    /** port 0 picks a free port; dataDir holds catalog.json and the catalogue pictures */
    public FlowerServer(int port, File dataDir) throws IOException {
        Catalog catalog = new Catalog(dataDir);
        service = new FlowerService(catalog, Files.createTempDirectory("flower-files").toFile());
        updates = new File(dataDir.getParentFile(), "update");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v1/", this::api);
        http.createContext("/upload", this::upload);
        http.createContext("/files/", ex -> serve(ex, service.files));
        http.createContext("/catalog/", ex -> serve(ex, catalog.dir));
        http.createContext("/v1/fs/", ex -> serve(ex, updates));
        UpdateConfig.register(http, updates);
        http.createContext("/wiki/", this::wiki);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Test hook: how long a token stays valid. */
    public void setTokenTtlMillis(long millis) {
        service.tokenTtlMillis = millis;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FlowerServer server = new FlowerServer(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        server.start();
        System.out.println("Flower stand-in server on " + server.getBaseUrl());
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    /** {"id":N,"result":{"code":C,"message":M,"data":D}} for every call, code 0 on success */
    private void api(HttpExchange ex) throws IOException {
        JsonObject result = new JsonObject();
        long id = 0;
        try {
            JsonObject q = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            id = q.has("id") ? q.get("id").getAsLong() : 0;
            JsonElement data = service.call(FlowerService.str(q, "method"), q, base(ex));
            result.addProperty("code", 0);
            result.addProperty("message", "ok");
            result.add("data", data);
        } catch (FlowerService.ApiException e) {
            result.addProperty("code", e.code);
            result.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            result.addProperty("code", FlowerService.PARAM_ERROR);
            result.addProperty("message", "参数有误");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.add("result", result);
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** multipart upload with ?token=...; answers the JSON array of the pictures' URLs */
    private void upload(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
        try {
            service.user(token);
        } catch (FlowerService.ApiException e) {
            send(ex, 401, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JsonArray urls = new JsonArray();
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("filename=")) {
                String name;
                synchronized (this) {
                    name = (++uploads) + "-" + System.currentTimeMillis() + extension(head);
                }
                byte[] part = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                Files.write(new File(service.files, name).toPath(), part);
                urls.add(base(ex) + "/files/" + name);
            }
            start = next;
        }
        send(ex, 200, "application/json; charset=utf-8", urls.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String extension(String partHead) {
        int at = partHead.indexOf("filename=\"");
        String file = at < 0 ? "" : partHead.substring(at + 10, partHead.indexOf('"', at + 10));
        int dot = file.lastIndexOf('.');
        return dot < 0 ? ".jpg" : file.substring(dot).toLowerCase();
    }

    /** a page about the flower, for the app's web view */
    private void wiki(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/wiki/".length()), "UTF-8");
        Catalog.Flower f = service.catalog.find(name);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(name)).append("</title></head><body><h1>").append(escape(name)).append("</h1>");
        if (f == null) {
            html.append("<p>暂无介绍</p>");
        } else {
            html.append("<img src=\"/catalog/").append(f.file).append("\"><p>").append(f.scientificName).append("，")
                    .append(f.family).append(f.genus).append("</p><p>").append(f.description).append("</p><ul><li>日照：")
                    .append(f.sunlight).append("</li><li>寿命：").append(f.lifespan).append("</li><li>水分：").append(f.water)
                    .append("</li><li>土壤：").append(f.soil).append("</li></ul>");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** a file of the folder, by its plain name */
    private static void serve(HttpExchange ex, File dir) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(dir, name);
        if (name.isEmpty() || name.startsWith(".") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
