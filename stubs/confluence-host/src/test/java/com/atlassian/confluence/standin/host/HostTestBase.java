package com.atlassian.confluence.standin.host;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The plug-in started in the host stand-in once per test class, and reached over HTTP as its users reach it. */
public abstract class HostTestBase {
    protected static Main host;
    protected static String site;
    protected static final HttpClient client = HttpClient.newHttpClient();

    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host = new Main(port);
        site = "http://127.0.0.1:" + port + Main.CONTEXT_PATH;
    }

    @AfterClass
    public static void stop() throws Exception {
        host.stop();
    }

    protected static HttpResponse<String> send(HttpRequest.Builder request, String user) throws Exception {
        if (user != null) {
            request.header("X-User", user);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected static HttpResponse<String> get(String path, String user) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(site + path)), user);
    }

    protected static HttpResponse<String> post(String path, String json, String user) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(site + path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)), user);
    }
}
