/*
 * Stand-in for local runs and tests: the HTTP side of the app. It serves the subscription
 * (billing) check at /auth, the info menu and pages under /info/, the per-stock commentary
 * (.../<sh|sz>/<code>/qgdp.htm), the help and notice pages and the F10 pages under /f10/.
 * Pages are built from the UTF-8 files in stubs/data/ and sent as UTF-16LE.
 * The billing stand-in answers "not paid" unless a test calls setPaid(true) in its own process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebServer {
    private static final Pattern STOCK_PAGE = Pattern.compile(".*/(sh|sz)/([0-9A-Za-z]{1,12})/(qgdp|f10)\\.htm");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]+\\.txt");
    private static volatile boolean paid = false;
    private static volatile String lastOnlineHost;

    private final HttpServer server;
    private final ExecutorService pool;
    private final File dataDir;
    private final String base;

    private WebServer(HttpServer server, ExecutorService pool, File dataDir) {
        this.server = server;
        this.pool = pool;
        this.dataDir = dataDir;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves the data files of stubs/data (relative to the working directory). */
    public static WebServer start(int port) throws IOException {
        return start(port, new File("stubs", "data"));
    }

    public static WebServer start(int port, File dataDir) throws IOException {
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-stub");
            t.setDaemon(true);
            return t;
        });
        final WebServer ws = new WebServer(hs, pool, dataDir);
        hs.createContext("/", ws::handle);
        hs.setExecutor(pool);
        hs.start();
        return ws;
    }

    /** For tests only: switches the billing stand-in between "paid" and the default "not paid". */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The X-Online-Host header of the last request that carried one (proxy mode), or null. */
    public static String lastOnlineHost() {
        return lastOnlineHost;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String proxied = ex.getRequestHeaders().getFirst("X-Online-Host");
            if (proxied != null) lastOnlineHost = proxied;
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = route(path, ex.getRequestURI().getRawQuery());
            send(ex, body == null ? 404 : 200, body == null ? utf16("not found: " + path) : body);
        } catch (RuntimeException e) {
            send(ex, 500, utf16("error: " + e));
        }
    }

    private byte[] route(String path, String query) throws IOException {
        if (path.equals("/auth")) return auth(query);
        Matcher m = STOCK_PAGE.matcher(path);
        if (m.matches()) {
            String[] stock = findStock(m.group(2));
            String market = m.group(1).equals("sh") ? "上海" : "深圳";
            if (m.group(3).equals("f10")) {
                if (stock == null || !path.startsWith("/f10/")) return null;
                // parseContent drops 2 bytes and the first char (+TAB).
                String text = fill(read("f10.txt"), stock, market);
                return concat(new byte[] {(byte) 0xFF, (byte) 0xFE}, utf16("A\t" + text));
            }
            if (stock == null) { // the client shows the text after the first TAB
                return utf16(m.group(2) + "\t没有找到代码为 " + m.group(2) + " 的股票，请输入正确的股票代码。");
            }
            return utf16(stock[0] + "\t" + fill(commentary(stock[0]), stock, market));
        }
        if (path.matches("/help/help(_[0-9]+)?\\.txt")) return utf16("A\t" + join(read("help.txt"), "\n"));
        if (path.equals("/msg/notice.txt")) return utf16("A\t" + join(read("notice.txt"), "\n"));
        if (path.startsWith("/info/") && NAME.matcher(path.substring(6)).matches()) {
            List<String> lines = read("info/" + path.substring(6));
            return lines == null || lines.isEmpty() ? null : utf16(infoPage(lines));
        }
        return null;
    }

    /** Info file: first line "MENU" (rows code|label|url), "A" or "C|title", then the body. */
    private String infoPage(List<String> lines) {
        String head = lines.get(0).trim();
        List<String> rest = lines.subList(1, lines.size());
        if (head.equals("MENU")) {
            List<String> rows = new ArrayList<>();
            for (String row : rest) {
                String[] f = row.split("\\|", 3);
                if (f.length < 3) continue;
                String url = f[2].trim().startsWith("/") ? base + f[2].trim() : f[2].trim();
                rows.add(f[0].trim() + "\t" + f[1].trim() + "\t" + url);
            }
            return String.join("\r\n", rows);
        }
        if (head.startsWith("C|")) return "C\t" + head.substring(2) + "\t" + join(rest, "\n");
        return "A\t" + join(rest, "\n");
    }

    /** The billing stand-in. Reply: 3 ASCII status digits, then UTF-16LE text. */
    private byte[] auth(String query) {
        String c = param(query, "c");
        String ac = param(query, "ac");
        String svc = ac == null ? null : ac.startsWith("01") ? "实时行情" : ac.startsWith("02") ? "在线交易"
            : ac.startsWith("03") ? "股市资讯通" : null;
        String status;
        String text;
        if (svc == null || !("01".equals(c) || "02".equals(c))) {
            status = "009";
            text = "无法识别的订阅请求。";
        } else if (paid) {
            status = "000";
            text = "01".equals(c) ? "您已订阅" + svc + "服务。" : "您已成功订阅" + svc + "服务，谢谢使用。";
        } else if ("01".equals(c)) {
            status = "001";
            text = "您尚未订阅" + svc + "服务。订阅后即可使用该服务，费用计入手机账单。按“确定”订阅。";
        } else {
            status = "003";
            text = "订阅未成功：计费系统没有确认付款，" + svc + "服务尚未开通。";
        }
        return concat(status.getBytes(StandardCharsets.US_ASCII), utf16(text));
    }

    /** Commentary lines from qgdp.txt; of the lines starting with '*', one is chosen per code. */
    private String commentary(String code) throws IOException {
        List<String> lines = read("qgdp.txt");
        List<String> views = new ArrayList<>();
        for (String l : lines) {
            if (l.startsWith("*")) views.add(l.substring(1).trim());
        }
        List<String> out = new ArrayList<>();
        boolean placed = false;
        for (String l : lines) {
            if (!l.startsWith("*")) {
                out.add(l);
            } else if (!placed) { // the chosen view takes the place of the first '*' line
                out.add(views.get((code.hashCode() & 0x7fffffff) % views.size()));
                placed = true;
            }
        }
        return join(out, "\n");
    }

    /** Code and name of the instrument in stocks.txt (code|name|pinyin|marketType...), or null. */
    private String[] findStock(String code) throws IOException {
        List<String> lines = read("stocks.txt");
        if (lines == null) return null;
        for (String l : lines) {
            String[] f = l.split("\\|");
            if (f.length >= 2 && f[0].trim().equalsIgnoreCase(code)) {
                return new String[] {f[0].trim(), f[1].trim()};
            }
        }
        return null;
    }

    private static String fill(String text, String[] stock, String market) {
        return text.replace("{code}", stock[0]).replace("{name}", stock[1]).replace("{market}", market);
    }

    private static String fill(List<String> lines, String[] stock, String market) {
        return fill(join(lines, "\n"), stock, market);
    }

    /** Lines of a UTF-8 data file without '#' comment lines, or null if it does not exist. */
    private List<String> read(String name) throws IOException {
        File f = new File(dataDir, name);
        if (!f.isFile()) return null;
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!l.startsWith("#")) out.add(l.startsWith("\uFEFF") ? l.substring(1) : l);
        }
        return out;
    }

    private static String join(List<String> lines, String sep) {
        if (lines == null) throw new IllegalStateException("missing data file");
        return String.join(sep, lines).trim();
    }

    private static String param(String query, String key) {
        if (query == null) return null;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(key)) return kv.substring(eq + 1);
        }
        return null;
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().equals("/auth")
            ? "application/octet-stream" : "text/plain; charset=UTF-16LE");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
