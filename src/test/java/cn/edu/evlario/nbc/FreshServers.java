package cn.edu.evlario.nbc;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import io.rong.callkit.util.SPUtils;
import io.rong.imlib.RongIMClient;
import stubserver.PlatformServer;
import stubstore.MessageStore;
import stubstore.Store;

/**
 * Before each test: fresh stores behind the chat SDK and the enterprise library, and the school
 * platform's server on a free port, which the app's "ipAddress" setting points at. Stopped after,
 * with any server started by answering(...).
 */
public class FreshServers extends ExternalResource {
    private PlatformServer server;
    private final List<HttpServer> others = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        Store.reset();
        MessageStore.reset();
        RongIMClient.resetForTests();
        server = PlatformServer.start(0);
        SPUtils.put(RuntimeEnvironment.getApplication(), "ipAddress", server.baseUrl());
    }

    /** The address of the platform server, ending in "/api/". */
    public String baseUrl() {
        return server.baseUrl();
    }

    /** Starts a server that answers every request with that status and body; its address ends in "/". */
    public String answering(int status, byte[] body) throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        others.add(other);
        return "http://127.0.0.1:" + other.getAddress().getPort() + "/";
    }

    @Override
    protected void after() {
        server.stop();
        for (HttpServer other : others) {
            other.stop(0);
        }
    }
}
