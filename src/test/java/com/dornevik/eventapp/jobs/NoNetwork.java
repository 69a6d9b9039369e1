package com.dornevik.eventapp.jobs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * No network for the app: OkHttp clients take the default proxy selector when they are built (with the
 * Application) and keep their connections: set {@link #on} before the app starts (a test with
 * {@code @LazyApplication(LazyLoad.ON)}); while it is set every route leads nowhere.
 */
final class NoNetwork extends ProxySelector {
    static volatile boolean on;
    private static ProxySelector saved;

    static void install() {
        saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new NoNetwork());
    }

    static void uninstall() {
        ProxySelector.setDefault(saved);
        on = false;
    }

    @Override
    public List<Proxy> select(URI uri) {
        return Collections.singletonList(on ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }
}
