/*
 * Runs ImageLoaderUtils end to end against a JDK HttpServer on a free loopback port that serves
 * one green 40 by 30 PNG. The load finishes asynchronously. The test therefore polls, sleeping and
 * idling the main looper in turn, until the ImageView holds a BitmapDrawable. It then checks the
 * bitmap's size and colour. The server is stopped in finally so that a failed assertion does not
 * leave the port open.
 */
package com.cy.imagelib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderUtilsTest {
    @Test
    public void showsPictureServedOverHttp() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/flower.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                // Sending the exact body length gives a fixed-length response the client can read
                // to its end.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoaderUtils.getInstance().loadImage(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/flower.png", view);
            // At most 500 rounds of 20 ms, about 10 seconds; each round idles the main looper so
            // the posted work that sets the drawable can run. If it never arrives, the cast or
            // getBitmap call below fails.
            for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // The served size and a green centre pixel show that the picture itself, not a
            // placeholder, reached the view.
            assertEquals(40, shown.getWidth());
            assertEquals(30, shown.getHeight());
            assertEquals(Color.GREEN, shown.getPixel(20, 15));
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
