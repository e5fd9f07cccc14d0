/*
 * Serves one fixed body for every request on a local HttpServer, on a port the system picks; any
 * path matches the "/" context. The arrived latch counts down as soon as a request comes in. When
 * held, the handler then blocks on released for up to ten seconds before answering, which lets a
 * test catch a call while it is in flight.
 */
package com.telviren.idg.sdk.activity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One service path as a test sets it: every request on 127.0.0.1 gets the same body; a held
 * answer waits until release (or ten seconds).
 */
final class FixedAnswer {
    final CountDownLatch arrived = new CountDownLatch(1);
    final CountDownLatch released = new CountDownLatch(1);
    private final HttpServer http;

    FixedAnswer(String body, boolean held) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            arrived.countDown();
            try {
                // await simply returns after the timeout, and the body is sent anyway.
                if (held) released.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
    }

    String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/fixed";
    }

    void stop() {
        // Releasing first frees a held handler, so stopping does not wait out the ten seconds.
        released.countDown();
        http.stop(0);
    }
}
