/*
 * One handler serves every path. Only a GET gets a configured body, so any other method also gets
 * 404. An empty body is sent with length -1, meaning no content.
 */
package com.ellevio.stubs;

import com.ellevio.common.MzConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server, which is not part of this project: on 127.0.0.1 at a free port it
 * answers GET /init_info.mezzo and /pkg_ag_list.mezzo with the bodies it was given, 404 for any
 * other path, and keeps the requests it received. start() points MzConfig.DOMAIN and JS_URL at it.
 */
public class AdServerStub {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> bodies = new HashMap<>();
    private final HttpServer server;

    public AdServerStub(String initInfo, String pkgList) throws IOException {

        bodies.put(MzConfig.URLPKGCONF, initInfo);
        bodies.put(MzConfig.URLPKGLIST, pkgList);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String body = "GET".equals(exchange.getRequestMethod()) ? bodies.get(exchange.getRequestURI().getPath()) : null;
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public AdServerStub start() {
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        MzConfig.DOMAIN = url;
        MzConfig.JS_URL = url + "/contents.html";
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
