package com.atlassian.confluence.standin.host;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The plug-in started in the host stand-in once per test class, and reached over HTTP as its users reach it. */
public abstract class HostTestBase {
    protected static final String R = "/rest/solmeno/1.0";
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

    /** Saves the settings form as an administrator and answers the page shown after. */
    protected static String saveSettings(String form) throws Exception {
        HttpResponse<String> saved = send(HttpRequest.newBuilder(URI.create(site + "/plugins/solmeno/showsolmenoadmin.action"))
                .header("Content-Type", "application/x-www-form-urlencoded").header("X-Atlassian-Token", "no-check")
                .POST(HttpRequest.BodyPublishers.ofString("action=update-config&autosaveInterval=30&" + form)), "admin");
        assertEquals(200, saved.statusCode());
        return saved.body();
    }
}
