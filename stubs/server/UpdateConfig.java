// Stand-in for the update server's version config appVersion.conf: version 2 with the placeholder APK of the folder "update" and its MD5, computed at start.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class UpdateConfig {
    static final String CONFIG_PATH = "/v1/fs/appVersion/39/android/appVersion.conf";
    static final String APK = "zhaohuaxishi.apk";

    /** the APK itself is served from the folder by FlowerServer's /v1/fs/ context; apkUrl is relative to the config */
    static void register(HttpServer http, File updates) throws IOException {
        File apk = new File(updates, APK);
        if (!apk.isFile()) {
            return;
        }
        JsonObject config = new JsonObject();
        config.addProperty("versionCode", 2);
        config.addProperty("releaseNote", "1.1 版：识别更快，地图显示附近的花。");
        config.addProperty("forceUpdate", false);
        config.addProperty("apkUrl", APK);
        config.addProperty("md5", md5(Files.readAllBytes(apk.toPath())));
        byte[] body = config.toString().getBytes(StandardCharsets.UTF_8);
        http.createContext(CONFIG_PATH, ex -> {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
