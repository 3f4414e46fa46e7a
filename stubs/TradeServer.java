/*
 * Stand-in for the trade server, for local runs and tests. It is not the real server.
 *
 * Wire format (see the client's SocketTask/StockPacket/StockUtils): one request per TCP connection,
 * a 70-byte header (function code at 38, 4-digit sequence = page number at 41, 4-digit body length
 * at 65) and an ASCII body "f1\0f2\0...\0\1". The reply is UTF-16LE text: status, message, then
 * records; every field ends with 00 00 and every record with 01 00. It is sent in chunks of at most
 * 9999 bytes, each behind a 70-byte header; after a chunk with flag '1' the client sends a 70-byte
 * ack. The last chunk has flag '0' and typeCode '1' when another page of the list exists.
 *
 * State: stubs/data/account.txt (the account) and stubs/data/stocks.txt (column 5 = previous close,
 * "10.00" in yuan or "10000" in thousandths), then in memory.
 * Quote rule for 22/17/18: bid1 = previous close, ask1 = previous close + one tick (0.01, or 0.001
 * for 沪B); level n bid = bid1 - (n-1) ticks, ask = ask1 + (n-1) ticks. Volume of bid level n is
 * 100 * (5 + (s + 3n) % 40) shares and of ask level n 100 * (5 + (s + 3n + 1) % 40), where s is the
 * sum of the code's digits. Lists are paged PAGE_SIZE records at a time.
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.*;

public final class TradeServer {
    public static final int PAGE_SIZE = 3;
    private static final Charset UTF16LE = Charset.forName("UTF-16LE");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[] MARKET_NAMES = {"", "沪A", "深A", "沪B", "深B"};

    /** A snapshot of one order, for tests. Price is text as the client shows it ("10.50"). */
    public static final class OrderInfo {
        public final String number, date, time, code, name, holder, price;
        public final int market, side, qty, status; // side 0 buy, 1 sell; status index 0..9

        OrderInfo(Order o, String name, String price) {
            number = String.valueOf(o.no); date = o.date; time = o.time; code = o.code;
            this.name = name; holder = o.holder; this.price = price;
            market = o.market; side = o.side; qty = o.qty; status = o.status;
        }

        public String toString() {
            return number + " " + date + " " + (side == 0 ? "buy " : "sell ") + code + " " + qty + "@" + price + " status " + status;
        }
    }

    private static final class Stock { String code, name, typeHex; long prev = -1; }
    private static final class Holding { String code, holder; int market, held, sellable; long cost; }
    private static final class Order { int no, market, side, qty, status; String date, time, code, holder; long price; }
    private static final class Flow { String date, time, business, summary, code = ""; long amount, after; }
    private static final class Reply {
        String status = "0", msg = "成功"; boolean more;
        final List<List<String>> records = new ArrayList<List<String>>();
        Reply rec(String... f) { records.add(Arrays.asList(f)); return this; }
    }

    private final ServerSocket server;
    private final String today;
    private volatile int maxChunk = 9999;
    private String account = "", password = "", customer = "", customerName = "";
    private long balance; // thousandths of a yuan, like every amount and price here
    private final Map<String, Integer> holders = new LinkedHashMap<String, Integer>(); // code -> market
    private final Map<String, Stock> stocks = new HashMap<String, Stock>();
    private final Map<String, String> names = new HashMap<String, String>();
    private final List<Holding> holdings = new ArrayList<Holding>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Flow> transfers = new ArrayList<Flow>();
    private final List<String[]> allots = new ArrayList<String[]>(), lotteries = new ArrayList<String[]>();

    /** Starts on 127.0.0.1:port (0 = any free port) with the data in stubs/data, or in the
     *  folder named by the system property stubs.dataDir. */
    public static TradeServer start(int port) throws IOException {
        String dir = System.getProperty("stubs.dataDir");
        File d = dir != null ? new File(dir) : new File("stubs/data");
        if (dir == null && !d.isDirectory() && new File("data/account.txt").isFile()) d = new File("data");
        return start(port, d);
    }

    /** Starts with account.txt and stocks.txt read from dataDir. */
    public static TradeServer start(int port, File dataDir) throws IOException {
        TradeServer s = new TradeServer(port, dataDir);
        Thread t = new Thread(new Runnable() { public void run() { s.acceptLoop(); } }, "trade-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    private TradeServer(int port, File dataDir) throws IOException {
        today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        loadStocks(new File(dataDir, "stocks.txt"));
        loadAccount(new File(dataDir, "account.txt"));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 17002;
        TradeServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("trade server stand-in on 127.0.0.1:" + s.port());
        Thread.sleep(Long.MAX_VALUE);
    }

    public int port() { return server.getLocalPort(); }

    public void close() { try { server.close(); } catch (IOException e) { /* closing anyway */ } }

    // ---- accessors for tests ----
    public String today() { return today; }
    public synchronized String accountNumber() { return account; }
    public synchronized String password() { return password; }
    /** Shareholder codes of a market "1".."4" (沪A, 深A, 沪B, 深B). */
    public synchronized List<String> holderCodes(String market) {
        List<String> r = new ArrayList<String>();
        for (Map.Entry<String, Integer> e : holders.entrySet()) if (String.valueOf(e.getValue()).equals(market)) r.add(e.getKey());
        return r;
    }
    /** Every order (data file and this run), oldest first. */
    public synchronized List<OrderInfo> orders() {
        List<OrderInfo> r = new ArrayList<OrderInfo>();
        for (Order o : orders) r.add(new OrderInfo(o, name(o.code), price(o.price, o.market)));
        return r;
    }
    public synchronized OrderInfo order(String number) {
        for (OrderInfo o : orders()) if (o.number.equals(number)) return o;
        return null;
    }
    /** Sellable shares of a code now, over all shareholder codes. */
    public synchronized int holdingAvailable(String code) {
        int n = 0;
        for (Holding h : holdings) if (h.code.equals(code)) n += available(h);
        return n;
    }
    /** Shares held (托管股数) of a code, over all shareholder codes. */
    public synchronized int holdingHeld(String code) {
        int n = 0;
        for (Holding h : holdings) if (h.code.equals(code)) n += h.held;
        return n;
    }
    public synchronized String cashAvailable() { return money(cashAvail()); }
    public synchronized String cashBalance() { return money(balance); }
    /** Best bid / ask text as 22 sends it, or null for a code without a price. */
    public synchronized String bidPrice(String code) { Stock s = stocks.get(code); return s == null || s.prev < 0 ? null : price(s.prev, market(code)); }
    public synchronized String askPrice(String code) { Stock s = stocks.get(code); return s == null || s.prev < 0 ? null : price(s.prev + tick(code), market(code)); }
    /** Forces smaller reply chunks (2..9999 bytes) so tests can exercise the ack handshake. */
    public void setMaxChunk(int bytes) { maxChunk = Math.max(2, Math.min(9999, bytes)); }

    // ---- data ----
    private void loadStocks(File f) throws IOException {
        if (!f.isFile()) return;
        for (String line : readLines(f)) {
            String[] c = line.split("\\|", -1);
            if (c.length < 2) continue;
            Stock s = new Stock();
            s.code = c[0].trim(); s.name = c[1].trim(); s.typeHex = c.length > 3 ? c[3].trim() : "";
            String pc = c.length > 4 ? c[4].trim() : "";   // "10.00" yuan, or "10000" thousandths
            s.prev = pc.indexOf('.') >= 0 ? parseMoney(pc) : pc.matches("\\d+") ? Long.parseLong(pc) : -1;
            stocks.put(s.code, s);
        }
    }

    private void loadAccount(File f) throws IOException {
        for (String line : readLines(f)) {
            String[] t = line.trim().split("\\s+");
            String k = t[0];
            if (k.equals("account")) account = t[1];
            else if (k.equals("password")) password = t[1];
            else if (k.equals("customer")) customer = t[1];
            else if (k.equals("customername")) customerName = t[1];
            else if (k.equals("holder")) holders.put(t[2], Integer.valueOf(t[1]));
            else if (k.equals("cash")) balance = parseMoney(t[1]);
            else if (k.equals("holding")) {
                Holding h = new Holding();
                h.code = t[1]; names.put(t[1], t[2]); h.holder = t[3]; h.market = holderMarket(t[3]);
                h.held = Integer.parseInt(t[4]); h.sellable = Integer.parseInt(t[5]); h.cost = parseMoney(t[6]);
                holdings.add(h);
            } else if (k.equals("order")) {
                Order o = new Order();
                o.no = Integer.parseInt(t[1]); o.date = date(t[2]); o.time = t[3];
                o.side = t[4].equals("sell") || t[4].equals("卖出") ? 1 : 0; o.code = t[5]; o.holder = t[6];
                o.market = holderMarket(t[6]); o.qty = Integer.parseInt(t[7]); o.price = parseMoney(t[8]);
                o.status = Integer.parseInt(t[9]);
                orders.add(o);
            } else if (k.equals("transfer")) {
                Flow fl = new Flow();
                fl.date = date(t[1]); fl.time = t[2]; fl.amount = parseMoney(t[3]);
                fl.business = t.length > 4 ? t[4] : "转账"; fl.summary = rest(line, 4);
                transfers.add(fl);
            } else if (k.equals("allot") || k.equals("lottery")) {
                names.put(t[2], t[3]);
                String[] r = {date(t[1]), t[2], t[3], t[4], t[5], t[6]};
                (k.equals("allot") ? allots : lotteries).add(r);
            }
        }
        for (Stock s : stocks.values()) if (s.name.length() > 0) names.put(s.code, s.name);
    }

    private static List<String> readLines(File f) throws IOException {
        List<String> r = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), UTF8));
        try {
            for (String l; (l = in.readLine()) != null; ) if (l.trim().length() > 0 && !l.trim().startsWith("#")) r.add(l.trim());
        } finally { in.close(); }
        return r;
    }

    private static String rest(String line, int skip) {
        String s = line.trim();
        for (int i = 0; i < skip; i++) s = s.replaceFirst("^\\S+\\s*", "");
        return s;
    }

    private String date(String s) {
        if (s.length() == 8) return s;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, Integer.parseInt(s));
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private int holderMarket(String h) { Integer m = holders.get(h); return m == null ? 0 : m; }

    // ---- money, prices, quotes ----
    /** Parses "10.50", "10.", ".5", "10" to thousandths; -1 when it is not such a number. */
    private static long parseMoney(String s) {
        if (s == null || !s.matches("-?\\d*(\\.\\d{0,3})?") || s.replace("-", "").replace(".", "").length() == 0) return -1;
        boolean neg = s.startsWith("-");
        if (neg) s = s.substring(1);
        int dot = s.indexOf('.');
        String ip = dot < 0 ? s : s.substring(0, dot), fp = dot < 0 ? "" : s.substring(dot + 1);
        long v = (ip.length() == 0 ? 0 : Long.parseLong(ip)) * 1000 + (fp.length() == 0 ? 0 : Long.parseLong((fp + "00").substring(0, 3)));
        return neg ? -v : v;
    }

    private static String money(long milli) {
        long c = (Math.abs(milli) + 5) / 10;
        return (milli < 0 ? "-" : "") + (c / 100) + "." + (c % 100 < 10 ? "0" : "") + (c % 100);
    }

    private static String price(long milli, int market) {
        if (market != 3) return money(milli);
        return (milli / 1000) + "." + String.format("%03d", milli % 1000);
    }

    /** Market "1".."4" from the code's first digit, 0 for a code that cannot be traded. */
    private static int market(String code) {
        if (code == null || !code.matches("\\d{6}")) return 0;
        switch (code.charAt(0)) {
            case '6': return 1;
            case '0': case '3': return 2;
            case '9': return 3;
            case '2': return 4;
            default: return 0;
        }
    }

    private static long tick(String code) { return market(code) == 3 ? 1 : 10; }

    private static int volume(String code, int level, int ask) {
        int s = 0;
        for (int i = 0; i < code.length(); i++) s += Character.isDigit(code.charAt(i)) ? code.charAt(i) - '0' : 0;
        return 100 * (5 + (s + 3 * level + ask) % 40);
    }

    private Stock tradable(String code) {
        Stock s = stocks.get(code);
        return s != null && s.prev > 0 && market(code) != 0 ? s : null;
    }

    private String name(String code) { String n = names.get(code); return n == null ? code : n; }

    private long lastPrice(Holding h) { Stock s = stocks.get(h.code); return s != null && s.prev > 0 ? s.prev : h.cost; }

    private static boolean open(Order o) { return o.status == 0 || o.status == 1 || o.status == 2 || o.status == 7; }

    private long cashAvail() {
        long v = balance;
        for (Order o : orders) if (open(o) && o.side == 0) v -= o.qty * o.price;
        return v;
    }

    private int available(Holding h) {
        int v = h.sellable;
        for (Order o : orders) if (open(o) && o.side == 1 && o.code.equals(h.code) && o.holder.equals(h.holder)) v -= o.qty;
        return v;
    }

    // ---- network ----
    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() { public void run() { serve(s); } }, "trade-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            byte[] h = new byte[70];
            in.readFully(h);
            int len = asciiInt(h, 65, 4, -1);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (len >= 0) { byte[] b = new byte[len]; in.readFully(b); body.write(b); }
            else for (int c; (c = in.read()) >= 0 && body.size() < 65536; ) { body.write(c); if (c == 1) break; }
            String fn = new String(h, 38, 2, "ISO-8859-1");
            int page = Math.max(1, asciiInt(h, 41, 4, 1));
            Reply r;
            synchronized (this) {
                try { r = handle(fn, page, fields(body.toByteArray())); }
                catch (RuntimeException e) { r = error("-3", "请求格式错误"); }
            }
            send(in, out, h, r);
        } catch (IOException e) {
            // the client went away; nothing to do
        } finally {
            try { s.close(); } catch (IOException e) { /* ignore */ }
        }
    }

    private static int asciiInt(byte[] b, int off, int n, int dflt) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + n; i++) if (b[i] != 0) sb.append((char) b[i]);
        try { return Integer.parseInt(sb.toString().trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** Body "f1\0f2\0...\0\1" -> [f1, f2, ...]. */
    private static List<String> fields(byte[] b) {
        List<String> r = new ArrayList<String>(Arrays.asList(new String(b, UTF8).split("\u0000", -1)));
        while (!r.isEmpty() && (r.get(r.size() - 1).equals("\u0001") || r.get(r.size() - 1).length() == 0)) r.remove(r.size() - 1);
        return r;
    }

    private static byte[] encode(Reply r) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        field(b, r.status);
        field(b, r.msg);
        for (List<String> rec : r.records) {
            for (String f : rec) field(b, f);
            b.write(1); b.write(0);
        }
        return b.toByteArray();
    }

    private static void field(ByteArrayOutputStream b, String s) {
        byte[] x = (s == null ? "" : s).getBytes(UTF16LE);
        b.write(x, 0, x.length); b.write(0); b.write(0);
    }

    private void send(DataInputStream in, OutputStream out, byte[] req, Reply r) throws IOException {
        byte[] p = encode(r);
        int off = 0;
        do {
            int n = Math.min(maxChunk, p.length - off);
            boolean last = off + n >= p.length;
            byte[] h = req.clone();
            h[0] = 'C'; h[2] = 'R';
            h[4] = (byte) (last && r.more ? '1' : '0');
            h[46] = (byte) (last ? '0' : '1');
            byte[] l = String.format("%04d", n).getBytes("ISO-8859-1");
            System.arraycopy(l, 0, h, 65, 4);
            out.write(h); out.write(p, off, n); out.flush();
            off += n;
            if (!last) in.readFully(new byte[70]); // the client's ack
        } while (off < p.length);
    }

    // ---- functions ----
    private static Reply error(String status, String msg) { Reply r = new Reply(); r.status = status; r.msg = msg; return r; }

    private static Reply ok(String msg) { Reply r = new Reply(); r.msg = msg; return r; }

    private static String f(List<String> f, int i) { return i < f.size() ? f.get(i) : ""; }

    private boolean isUser(String u) { return u.equals(customer) || u.equals(account); }

    private Reply handle(String fn, int page, List<String> f) {
        if (fn.equals("07")) return login(f);
        if (fn.equals("22")) return quote(f(f, 0), false);
        if (fn.equals("17")) return askQuote(f);
        if (fn.equals("18")) return maxBuy(f);
        if (fn.equals("01")) return placeOrder(f);
        if (fn.equals("02")) return cancel(f);
        if (!fn.matches("08|16|19|03|05|21|06|11|09|10|20")) return error("-2", "不支持的功能号" + fn);
        if (!isUser(f(f, 0))) return error("-1", "客户号错误");
        if (fn.equals("08")) return changePassword(f);
        if (fn.equals("16")) return groups();
        if (fn.equals("19")) return cancelAll();
        if (fn.equals("03")) return holdings(f(f, 3), page);
        if (fn.equals("05") || fn.equals("21")) return todayOrders(f.size() > 4 && f(f, 4).length() > 0 ? f(f, 4) : today, fn.equals("21"), page);
        if (fn.equals("06")) return deals(f(f, 4), f(f, 5), page);
        if (fn.equals("11")) return flows(f(f, 3), f(f, 4), page);
        if (fn.equals("09")) return allotments(allots, page, true);
        if (fn.equals("10")) return allotments(lotteries, page, false);
        return balanceReply();
    }

    /** 07: U, password, accountType "0".."4". */
    private Reply login(List<String> f) {
        String u = f(f, 0), type = f(f, 2);
        if (!type.matches("[0-4]")) return error("-1", "账号类型错误");
        boolean known = u.equals(account) || (!type.equals("0") && String.valueOf(holders.get(u)).equals(type));
        if (!known) return error("-1", "账号不存在");
        if (!f(f, 1).equals(password)) return error("-1", "密码错误");
        String[] r = new String[18];
        Arrays.fill(r, "");
        r[0] = customer; r[1] = account; r[2] = type; r[3] = customerName; r[4] = "1";
        for (int m = 1; m <= 4; m++) {
            List<String> codes = holderCodes(String.valueOf(m));
            r[9 + m] = codes.isEmpty() ? "" : codes.get(0);   // fields 12..15
            r[13 + m] = String.valueOf(codes.size());          // fields 16..19
        }
        return ok("登录成功").rec(r);
    }

    /** 08: U, oldPassword, A, newPassword. */
    private Reply changePassword(List<String> f) {
        if (!f(f, 1).equals(password)) return error("-1", "原密码错误");
        String n = f(f, 3);
        if (n.length() == 0) return error("-1", "新密码不能为空");
        password = n;
        return ok("修改成功").rec(customer);
    }

    /** 16: every shareholder code as a record M, H, customer, market name. */
    private Reply groups() {
        Reply r = ok("成功");
        for (Map.Entry<String, Integer> e : holders.entrySet())
            r.rec(String.valueOf(e.getValue()), e.getKey(), customer, MARKET_NAMES[e.getValue()]);
        return r;
    }

    /** 22 (and the base of 17): r0 market, r11 bid1, r12 ask1, r24 bid1 volume, r25 ask1 volume. */
    private Reply quote(String code, boolean for17) {
        Stock s = tradable(code);
        if (s == null) return error("-1", for17 ? "证券代码不存在" : "股票代码错误");
        int m = market(code);
        long t = tick(code), bid = s.prev, ask = s.prev + t;
        String[] r = new String[26];
        r[0] = String.valueOf(m); r[1] = code; r[2] = s.name; r[3] = price(s.prev, m); r[4] = price(s.prev, m);
        r[5] = price(s.prev, m); r[6] = price(ask, m); r[7] = price(bid, m); r[8] = "0"; r[9] = "0.00"; r[10] = s.typeHex;
        for (int n = 1; n <= 3; n++) {
            r[9 + 2 * n] = price(Math.max(0, bid - (n - 1) * t), m);    // 11, 13, 15: bids
            r[10 + 2 * n] = price(ask + (n - 1) * t, m);                // 12, 14, 16: asks
        }
        r[17] = String.valueOf(volume(code, 2, 0)); r[18] = String.valueOf(volume(code, 2, 1));
        r[19] = String.valueOf(volume(code, 3, 0)); r[20] = String.valueOf(volume(code, 3, 1));
        r[21] = price((s.prev * 11 + 5 * t) / 10 / t * t, m);           // limit up
        r[22] = price((s.prev * 9 + 5 * t) / 10 / t * t, m);            // limit down
        r[23] = name(code);
        r[24] = String.valueOf(volume(code, 1, 0)); r[25] = String.valueOf(volume(code, 1, 1));
        if (for17) r[11] = price(ask, m);                               // 17 reads field [13] as 卖一价
        return ok("成功").rec(r);
    }

    /** 17: H, M, A, code. Field [13] is the best ask. */
    private Reply askQuote(List<String> f) {
        String m = f(f, 1), code = f(f, 3);
        if (m.matches("[1-4]") && !m.equals(String.valueOf(market(code)))) return error("-1", "证券代码不存在");
        return quote(code, true);
    }

    /** 18: H, M, A, code, price. Field [2] = available cash / price, down to a multiple of 100. */
    private Reply maxBuy(List<String> f) {
        String code = f(f, 3);
        if (tradable(code) == null) return error("-1", "股票代码错误");
        long p = parseMoney(f(f, 4));
        if (p <= 0) return error("-1", "委托价格错误");
        long q = Math.max(0, cashAvail()) / p / 100 * 100;
        return ok("成功").rec(String.valueOf(q), code, price(p, market(code)));
    }

    /** 01: M, H, A, code, side ("0" buy, "1" sell), qty, price. Field [2] = order number. */
    private Reply placeOrder(List<String> f) {
        String code = f(f, 3), holder = f(f, 1), side = f(f, 4);
        Stock s = tradable(code);
        if (s == null) return error("-1", "股票代码错误");
        int m = market(code);
        if (!f(f, 0).equals(String.valueOf(m))) return error("-1", "股票代码与市场不符");
        if (holderMarket(holder) != m) return error("-1", "股东代码错误");
        if (!side.equals("0") && !side.equals("1")) return error("-1", "买卖方向错误");
        int qty;
        try { qty = Integer.parseInt(f(f, 5)); } catch (NumberFormatException e) { qty = 0; }
        if (qty <= 0) return error("-1", "委托数量错误");
        long p = parseMoney(f(f, 6));
        if (p <= 0 || p % tick(code) != 0) return error("-1", "委托价格错误");
        if (side.equals("0")) {
            if (qty % 100 != 0) return error("-1", "买入数量必须是100的整数倍");
            if (qty * p > cashAvail()) return error("-1", "可用资金不足");
        } else {
            int avail = 0;
            for (Holding h : holdings) if (h.code.equals(code) && h.holder.equals(holder)) avail += available(h);
            if (qty > avail) return error("-1", "可卖数量不足");
        }
        Order o = new Order();
        int no = 1000;
        for (Order x : orders) no = Math.max(no, x.no);
        o.no = no + 1; o.date = today; o.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        o.side = side.equals("0") ? 0 : 1; o.code = code; o.holder = holder; o.market = m;
        o.qty = qty; o.price = p; o.status = 2;
        orders.add(o);
        return ok("委托成功").rec(String.valueOf(o.no), code, name(code));
    }

    /** 02: M, H, A, orderNo (r0, r1, A, r8 of a 21 record). */
    private Reply cancel(List<String> f) {
        for (Order o : orders) {
            if (!String.valueOf(o.no).equals(f(f, 3))) continue;
            if (!open(o)) return error("-1", "该委托不能撤单");
            o.status = 6;
            return ok("成功").rec(String.valueOf(o.no));
        }
        return error("-1", "委托不存在");
    }

    /** 19: U, "0", A. Cancels every open order. */
    private Reply cancelAll() {
        int n = 0;
        for (Order o : orders) if (open(o)) { o.status = 6; n++; }
        return ok(n == 0 ? "没有可撤销的委托" : "撤单成功，共撤销" + n + "笔委托").rec(String.valueOf(n));
    }

    private static Reply page(Reply r, List<String[]> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) r.rec(all.get(i));
        r.more = from + PAGE_SIZE < all.size();
        return r;
    }

    /** 03: r0 M, r1 H, r2 code, r3 name, r4 held, r5 available, r6 cost, r7 price, r8 value, r9 profit. */
    private Reply holdings(String code, int page) {
        List<String[]> all = new ArrayList<String[]>();
        for (Holding h : holdings) {
            if (code.length() > 0 && !h.code.equals(code)) continue;
            long p = lastPrice(h);
            all.add(new String[] {String.valueOf(h.market), h.holder, h.code, name(h.code), String.valueOf(h.held),
                String.valueOf(available(h)), price(h.cost, h.market), price(p, h.market), money(p * h.held),
                money((p - h.cost) * h.held)});
        }
        return page(ok(all.isEmpty() ? "没有记录" : "成功"), all, page);
    }

    /** 05/21: r0 M, r1 H, r2 type (4 买入, 5 卖出), r3 code, r4 name, r5 qty, r6 price, r7 filled,
     *  r8 order no, r9 status, r10 date, r11 time. 21 lists only open orders. */
    private Reply todayOrders(String date, boolean openOnly, int page) {
        List<String[]> all = new ArrayList<String[]>();
        for (Order o : orders) {
            if (!o.date.equals(date) || (openOnly && !open(o))) continue;
            all.add(new String[] {String.valueOf(o.market), o.holder, String.valueOf(4 + o.side), o.code, name(o.code),
                String.valueOf(o.qty), price(o.price, o.market), String.valueOf(o.status == 8 ? o.qty : 0),
                String.valueOf(o.no), String.valueOf(o.status), o.date, o.time});
        }
        return page(ok("成功"), all, page);
    }

    private static boolean inRange(String d, String start, String end) {
        return d.compareTo(start) >= 0 && d.compareTo(end) <= 0;
    }

    /** 06: filled orders between start and end (YYYYMMDD, inclusive). r2 type, r4 name, r7 order no,
     *  r9 qty, r10 price, r16 date. */
    private Reply deals(String start, String end, int page) {
        if (!start.matches("\\d{8}") || !end.matches("\\d{8}")) return error("-1", "日期错误");
        List<String[]> all = new ArrayList<String[]>();
        for (Order o : orders) {
            if (o.status != 8 || !inRange(o.date, start, end)) continue;
            all.add(new String[] {String.valueOf(o.market), o.holder, String.valueOf(4 + o.side), o.code, name(o.code),
                String.valueOf(o.qty), price(o.price, o.market), String.valueOf(o.no), String.valueOf(50000 + o.no),
                String.valueOf(o.qty), price(o.price, o.market), money(o.qty * o.price), o.time, "", "", "", o.date});
        }
        return page(ok("成功"), all, page);
    }

    /** Fund flow: transfers from the data file plus one line per filled order, oldest first, with the
     *  balance after each line worked back from the current balance. */
    private List<Flow> flowLines() {
        List<Flow> all = new ArrayList<Flow>(transfers);
        for (Order o : orders) {
            if (o.status != 8) continue;
            Flow fl = new Flow();
            fl.date = o.date; fl.time = o.time; fl.code = o.code;
            fl.amount = (o.side == 0 ? -1 : 1) * o.qty * o.price;
            fl.business = o.side == 0 ? "证券买入" : "证券卖出";
            fl.summary = fl.business + " " + name(o.code) + " " + o.qty + "股@" + price(o.price, o.market);
            all.add(fl);
        }
        Collections.sort(all, new Comparator<Flow>() {
            public int compare(Flow a, Flow b) { return (a.date + a.time).compareTo(b.date + b.time); }
        });
        long after = balance;
        for (int i = all.size() - 1; i >= 0; i--) { all.get(i).after = after; after -= all.get(i).amount; }
        return all;
    }

    /** 11: U, "0", A, start, end. r1 currency index (1 人民币), r5 amount, r6 balance, r7 date, r9 summary. */
    private Reply flows(String start, String end, int page) {
        if (!start.matches("\\d{8}") || !end.matches("\\d{8}")) return error("-1", "日期错误");
        List<String[]> all = new ArrayList<String[]>();
        int n = 0;
        for (Flow fl : flowLines()) {
            n++;
            if (!inRange(fl.date, start, end)) continue;
            all.add(new String[] {String.valueOf(n), "1", fl.code, name(fl.code), fl.business, money(fl.amount),
                money(fl.after), fl.date, fl.time, fl.summary});
        }
        return page(ok("成功"), all, page);
    }

    /** 09: r0 M, r1 H, r2 code, r3 first number, r4 count, r5 name, r6 date.
     *  10: r0 M, r1 H, r2 code, r3 number, r4 date, r5 name, r6 qty. */
    private Reply allotments(List<String[]> rows, int page, boolean allot) {
        List<String[]> all = new ArrayList<String[]>();
        for (String[] a : rows) {
            String m = String.valueOf(holderMarket(a[3]));
            all.add(allot ? new String[] {m, a[3], a[1], a[4], a[5], a[2], a[0]}
                          : new String[] {m, a[3], a[1], a[4], a[0], a[2], a[5]});
        }
        return page(ok("成功"), all, page);
    }

    /** 20: r0 currency (1 人民币), r2 available, r3 withdrawable, r5 balance, r9 total assets. */
    private Reply balanceReply() {
        long value = 0;
        for (Holding h : holdings) value += lastPrice(h) * h.held;
        String avail = money(cashAvail());
        return ok("成功").rec("1", "人民币", avail, avail, money(balance - cashAvail()), money(balance),
            money(value), "", "", money(balance + value));
    }
}
