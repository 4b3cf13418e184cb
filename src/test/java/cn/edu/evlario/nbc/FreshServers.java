package cn.edu.evlario.nbc;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import io.rong.callkit.util.SPUtils;
import io.rong.imlib.RongIMClient;
import stubserver.PlatformServer;
import stubstore.MessageStore;
import stubstore.Store;

/**
 * Before each test: fresh stores behind the chat SDK and the enterprise library, and the school
 * platform's server on a free port, which the app's "ipAddress" setting points at. Stopped after.
 */
public class FreshServers extends ExternalResource {
    private PlatformServer server;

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

    @Override
    protected void after() {
        server.stop();
    }
}
