package com.dorvira.vvave;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendor's notice server (https://notices.example/v4/, which RemoteFetchTask
 * reads and which cannot be had): a small HTTP server on 127.0.0.1. A GET of
 * v4/&lt;locale&gt;/&lt;appId&gt; answers with the JSON message list given to it; every other
 * request (the pings that ReportTask sends to the URLs the messages name) is answered 200 and
 * recorded. Point the app at it with System.setProperty("vvave.url", server.getNoticeUrl()).
 */
public class NoticeServer {
    private final HttpServer server;
    private volatile String messages;
    private final List<String> pings = Collections.synchronizedList(new ArrayList<String>());

    public NoticeServer(String messages) throws IOException {
        this.messages = messages;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        if (path.startsWith("/v4/")) {
            body = messages.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            pings.add(exchange.getRequestURI().toString());
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Base URL of the server, "http://127.0.0.1:port/"; ping templates can start with it. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The value for the "vvave.url" setting. */
    public String getNoticeUrl() {
        return getUrl() + "v4/";
    }

    /** Replaces the JSON message list served from now on. */
    public void setMessages(String messages) {
        this.messages = messages;
    }

    /** Path and query of each ping received so far, in order. */
    public List<String> getPings() {
        synchronized (pings) {
            return new ArrayList<String>(pings);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
