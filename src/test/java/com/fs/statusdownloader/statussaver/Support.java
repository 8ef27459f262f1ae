package com.fs.statusdownloader.statussaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Test helpers: the Instagram stand-in of stubs/ started once for the whole run, a server that
 * answers every call with one given reply, and a wait for replies that Volley delivers.
 */
public class Support {

    /** Starts stubs/instagram_api.py on a free port once and points the app at it. */
    public static void startStub() throws Exception {
        if (System.getProperty("instagram.api") != null) {
            return;
        }
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        final Process process = new ProcessBuilder("python3", "stubs/instagram_api.py", "--port", port + "")
                .redirectError(new File("target/instagram_api.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                process.destroy();
            }
        });
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue("stub did not start: " + line, line != null && line.startsWith("listening"));
        System.setProperty("instagram.api", "http://127.0.0.1:" + port + "/api/v1/");
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Answers every request with the HTTP code and body last given; its URL is url. */
    public static class ReplyServer {
        public HttpServer server;
        public String url;
        int code;
        String body;

        public ReplyServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] data = body.getBytes("UTF-8");
                    exchange.sendResponseHeaders(code, data.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(data);
                    out.close();
                }
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        public void reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
