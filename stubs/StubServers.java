/*
 * Stand-in for local runs and tests: starts all local stand-in servers on 127.0.0.1
 * (config, quote, trade, web) and keeps them running until the process is killed.
 * Usage: java stubs.StubServers [configPort quotePort tradePort httpPort]
 * Defaults: 17000 17001 17002 17080. Run from the project directory so stubs/data is found.
 */
package stubs;

import java.io.IOException;
import java.lang.reflect.Method;

public final class StubServers {
    public static final int CONFIG_PORT = 17000;
    public static final int QUOTE_PORT = 17001;
    public static final int TRADE_PORT = 17002;
    public static final int HTTP_PORT = 17080;

    private final Object[] servers = new Object[4];

    private StubServers() {
    }

    public static void main(String[] args) throws Exception {
        int[] p = {CONFIG_PORT, QUOTE_PORT, TRADE_PORT, HTTP_PORT};
        for (int i = 0; i < args.length && i < 4; i++) {
            p[i] = Integer.parseInt(args[i]);
        }
        final StubServers all = startAll(p[0], p[1], p[2], p[3]);
        System.out.println("web    http://127.0.0.1:" + all.web().port() + "/");
        System.out.println("quote  127.0.0.1:" + p[1]);
        System.out.println("trade  127.0.0.1:" + p[2]);
        System.out.println("config 127.0.0.1:" + all.config().port());
        Runtime.getRuntime().addShutdownHook(new Thread(all::close));
        Thread.currentThread().join();
    }

    /** Starts all four stand-ins; close the returned handle to stop them. */
    public static StubServers startAll(int config, int quote, int trade, int http) throws IOException {
        StubServers all = new StubServers();
        try {
            WebServer web = WebServer.start(http);
            all.servers[0] = web;
            all.servers[1] = QuoteServer.start(quote);
            all.servers[2] = TradeServer.start(trade);
            all.servers[3] = ConfigServer.start(config, quote, trade, web.port());
            return all;
        } catch (IOException e) {
            all.close();
            throw e;
        } catch (Exception e) {
            all.close();
            throw new IOException(e);
        }
    }

    public WebServer web() {
        return (WebServer) servers[0];
    }

    public Object quote() {
        return servers[1];
    }

    public Object trade() {
        return servers[2];
    }

    public ConfigServer config() {
        return (ConfigServer) servers[3];
    }

    /** Stops every server that was started (each stand-in has a public close()). */
    public void close() {
        for (int i = servers.length - 1; i >= 0; i--) {
            if (servers[i] == null) continue;
            try {
                Method m = servers[i].getClass().getMethod("close");
                m.invoke(servers[i]);
            } catch (Exception e) {
                System.err.println("close failed: " + e);
            }
            servers[i] = null;
        }
    }
}
