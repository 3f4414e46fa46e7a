/*
 * Stand-in for the quote server, for local runs and tests. It speaks the binary quote protocol
 * that unnamed.PacketReader and unnamed.StockDataParser read (see shared notes, protocol.md 2.x)
 * over one persistent TCP connection per client, bound to 127.0.0.1 only.
 *
 * Request frame (big-endian): 8 reserved bytes, int L = 20 + bodyLen, short cmd, short tag,
 * 16 reserved bytes, body = short count, short offset, then (L - 24) / 12 codes of 12 bytes UTF-16LE each.
 * Replies and pushes use the same header, with the request's tag echoed in the tag field; the ext
 * int at frame offset 24 (0x8401) and 28 (0x89pp) carries the day's cumulative volume in shares.
 * Unknown commands are read and ignored.
 *
 * Every answer is computed from stubs/data (stocks.txt, days.txt, session.txt; their comments
 * give the formats and how the 240 minutes of a day are derived). Rules beyond those files:
 * - Clock: each connection has a minute clock that starts at session.txt's startMinute. Replies
 *   describe the market at that minute (a minute chart has minute + 1 points). After a reply that
 *   allows pushes, every pushMillis (1 s) the clock moves one minute and 0x8500 (0x8501 after a
 *   0x8402) is pushed for the codes of the request, until the next request or minute 239.
 * - Codes: an exact code, else uppercase letters matched as a prefix of the pinyin column. One
 *   match answers as that instrument; several answer 0x8A00 (code list); none answer 0x8B08.
 * - Bid/ask: buy k (k = 1..3) at price - (k-1)*tick with the volume minuteVol*(k+1)/8, sell k at
 *   price + k*tick with minuteVol*(k+2)/8, both rounded down to 100 shares and at least 100.
 *   Indexes have no bid/ask (zeros).
 * - Rankings (0x8801 rise, 0x8809 fall, 0x8802 amplitude, 0x8803 volume ratio, 0x8804 volume,
 *   0x8808 amount): code 0 is the market type in decimal ("17" = 0x11), count = rows per page,
 *   offset = page. Each row carries the figure ranked by; the volume ratio is today's volume per
 *   minute over the average of the last 5 days' volume per minute (x1000). No pushes follow.
 * - Ticks (0x8201): one per minute, minutes minute-7 .. minute, each (minute, price, cumulative volume).
 * - K-lines: day = days.txt + today's bar; week (Monday-based) and month bars aggregate the day
 *   bars and carry the date of their last day; 5/15/30/60-minute bars aggregate today's minutes
 *   and carry MMDDHHMM of their first minute. Pages of `count` bars, page 0 = newest, oldest first.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class QuoteServer {
    public static final int MINUTES = 240;
    private static final String DATA_DIR = System.getProperty("stubs.data", "stubs/data");

    private static Map<String, Stock> stocks;
    private static int date;
    private static int startMinute;

    private final ServerSocket server;
    private final int pushMillis;
    private final Set<Socket> clients = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());

    private QuoteServer(ServerSocket server, int pushMillis) {
        this.server = server;
        this.pushMillis = pushMillis;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves in daemon threads, pushing once a second. */
    public static QuoteServer start(int port) throws IOException {
        return start(port, 1000);
    }

    /** Same, with the push interval in ms; 0 turns pushes off (the clock then stays at startMinute). */
    public static QuoteServer start(int port, int pushMillis) throws IOException {
        load();
        ServerSocket ss = new ServerSocket();
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        final QuoteServer qs = new QuoteServer(ss, pushMillis);
        daemon(new Runnable() {
            public void run() {
                qs.acceptLoop();
            }
        }, "quote-stub-accept");
        return qs;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- data, also for tests ----

    /** The instrument with this exact code, or null. */
    public static Stock stock(String code) {
        return data().get(code);
    }

    /** Code resolution: the exact code, else every instrument whose pinyin starts with the uppercase letters. */
    public static List<Stock> resolve(String code) {
        List<Stock> out = new ArrayList<Stock>();
        Stock s = data().get(code);
        if (s != null) {
            out.add(s);
        } else if (code.matches("[A-Z]+")) {
            for (Stock x : data().values()) {
                if (x.pinyin.startsWith(code)) out.add(x);
            }
        }
        return out;
    }

    /** Stocks of a market type (e.g. 0x11) in the order of ranking command cmd (0x8801 ... 0x8809) at a minute. */
    public static List<Stock> ranking(final int cmd, int marketType, final int minute) {
        List<Stock> out = new ArrayList<Stock>();
        for (Stock s : data().values()) {
            if (s.type == marketType && !s.isIndex()) out.add(s);
        }
        Collections.sort(out, new Comparator<Stock>() {
            public int compare(Stock a, Stock b) {
                long d = b.rankValue(cmd, minute) - a.rankValue(cmd, minute);
                if (cmd == 0x8809) d = -d;
                return d != 0 ? (d > 0 ? 1 : -1) : a.code.compareTo(b.code);
            }
        });
        return out;
    }

    /** The minute at which every new connection's clock starts. */
    public static int startMinute() {
        load();
        return startMinute;
    }

    /** Today's date, YYYYMMDD. */
    public static int date() {
        load();
        return date;
    }

    /** HHMM of a minute index: 0 = 930, 119 = 1129, 120 = 1300, 239 = 1459. */
    public static int hhmm(int minute) {
        int m = minute < 120 ? 570 + minute : 660 + minute;
        return m / 60 * 100 + m % 60;
    }

    public static final class Stock {
        public final String code, name, pinyin;
        public final int type, prevClose;
        final int[] price = new int[MINUTES];
        final long[] volume = new long[MINUTES];   // cumulative shares
        final long[] amount = new long[MINUTES];   // cumulative sum of shares * price (thousandths)
        final List<int[]> days = new ArrayList<int[]>();   // {YYYYMMDD, open, high, low, close, volume}
        final String members;

        Stock(String[] f) throws IOException {
            code = f[0];
            name = f[1];
            pinyin = f[2];
            type = Integer.parseInt(f[3], 16);
            prevClose = milli(f[4]);
            members = f[5];
            String[] anchors = f[6].trim().split("\\s+");
            int[] am = new int[anchors.length], ap = new int[anchors.length];
            for (int i = 0; i < anchors.length; i++) {
                String[] mp = anchors[i].split(":");
                am[i] = Integer.parseInt(mp[0]);
                ap[i] = milli(mp[1]);
                if (i == 0 ? am[i] != 0 : am[i] <= am[i - 1]) throw new IOException("bad anchors: " + code);
            }
            if (am[am.length - 1] != MINUTES - 1) throw new IOException("bad anchors: " + code);
            int tick = tick();
            for (int j = 0, t = 0; t < MINUTES; t++) {
                while (am[j + 1] < t) j++;
                if (t == am[j] || t == am[j + 1]) {
                    price[t] = t == am[j] ? ap[j] : ap[j + 1];
                } else {
                    double x = ap[j] + (ap[j + 1] - ap[j]) * (double) (t - am[j]) / (am[j + 1] - am[j]);
                    price[t] = (int) Math.round(x / tick) * tick + tick * ((7 * t) % 5 - 2);
                }
            }
            if (isIndex()) return;
            long[] w = new long[MINUTES];
            long sum = 0;
            for (int t = 0; t < MINUTES; t++) {
                int prev = t == 0 ? prevClose : price[t - 1];
                w[t] = 2 + (7 * t) % 5 + Math.min(5, Math.abs(price[t] - prev) / tick);
                sum += w[t];
            }
            long dayVolume = Long.parseLong(members), cum = 0, amt = 0;
            for (int t = 0; t < MINUTES; t++) {
                long v = dayVolume * w[t] / sum / 100 * 100;
                cum += v;
                amt += v * price[t];
                volume[t] = cum;
                amount[t] = amt;
            }
        }

        public boolean isIndex() {
            return (type & 0x0F) == 0;
        }

        /** Price step in thousandths: 0.001 for SH-B, else 0.01. */
        public int tick() {
            return type == 0x12 ? 1 : 10;
        }

        /** Price at a minute, in thousandths. */
        public int price(int minute) {
            return price[minute];
        }

        public int open() {
            return price[0];
        }

        public int high(int minute) {
            int h = price[0];
            for (int t = 1; t <= minute; t++) h = Math.max(h, price[t]);
            return h;
        }

        public int low(int minute) {
            int l = price[0];
            for (int t = 1; t <= minute; t++) l = Math.min(l, price[t]);
            return l;
        }

        /** Cumulative volume of the day up to and including a minute, in shares. */
        public long volume(int minute) {
            return volume[minute];
        }

        /** Cumulative amount of the day up to and including a minute, in yuan. */
        public long amount(int minute) {
            return amount[minute] / 1000;
        }

        long minuteVolume(int t) {
            return volume[t] - (t > 0 ? volume[t - 1] : 0);
        }

        /** Figure ranked by a ranking command: change or amplitude (thousandths of a percent), volume ratio x1000, volume, amount. */
        public long rankValue(int cmd, int minute) {
            switch (cmd) {
                case 0x8801:
                case 0x8809:
                    return (price[minute] - prevClose) * 100000L / prevClose;
                case 0x8802:
                    return (high(minute) - low(minute)) * 100000L / prevClose;
                case 0x8803:
                    long avg = 0;
                    int n = Math.min(5, days.size());
                    for (int i = days.size() - n; i < days.size(); i++) avg += days.get(i)[5];
                    return n == 0 || avg == 0 ? 0 : volume[minute] * MINUTES * 1000L * n / ((minute + 1) * avg);
                case 0x8804:
                    return volume(minute);
                default:
                    return amount(minute);
            }
        }

        /**
         * Every bar of a k-line period (0x10 day, 0x80 week, 0x90 month, 0x30/0x40/0x50/0x60 minutes),
         * oldest first, as {time, open, high, low, close, volume}; today's bars end at the given minute.
         */
        public List<int[]> bars(int period, int minute) {
            List<int[]> rows = new ArrayList<int[]>(days);
            rows.add(new int[] {date, price[0], high(minute), low(minute), price[minute], clamp(volume[minute])});
            int[] keys = new int[rows.size()];
            if (period == 0x10) {
                return rows;
            } else if (period == 0x80 || period == 0x90) {
                DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
                for (int i = 0; i < keys.length; i++) {
                    LocalDate d = LocalDate.parse(Integer.toString(rows.get(i)[0]), f);
                    keys[i] = period == 0x90 ? rows.get(i)[0] / 100 : (int) d.toEpochDay() - d.getDayOfWeek().getValue();
                }
            } else {
                int p = period == 0x30 ? 5 : period == 0x40 ? 15 : period == 0x50 ? 30 : 60;
                rows.clear();
                keys = new int[minute + 1];
                for (int t = 0; t <= minute; t++) {
                    keys[t] = date % 10000 * 10000 + hhmm(t - t % p);
                    rows.add(new int[] {keys[t], price[t], price[t], price[t], price[t], clamp(minuteVolume(t))});
                }
            }
            List<int[]> out = new ArrayList<int[]>();
            for (int i = 0; i < rows.size(); i++) {
                int[] r = rows.get(i);
                int[] last = out.isEmpty() || keys[i] != keys[i - 1] ? null : out.get(out.size() - 1);
                if (last == null) {
                    out.add(r.clone());
                } else {
                    last[0] = r[0];
                    last[2] = Math.max(last[2], r[2]);
                    last[3] = Math.min(last[3], r[3]);
                    last[4] = r[4];
                    last[5] += r[5];
                }
            }
            return out;
        }
    }

    private static synchronized Map<String, Stock> data() {
        load();
        return stocks;
    }

    private static synchronized void load() {
        if (stocks != null) return;
        try {
            Map<String, Stock> map = new LinkedHashMap<String, Stock>();
            for (String[] f : rows("stocks.txt")) map.put(f[0], new Stock(f));
            for (String[] f : rows("days.txt")) {
                Stock s = map.get(f[0]);
                if (s == null) throw new IOException("days.txt: unknown code " + f[0]);
                s.days.add(new int[] {Integer.parseInt(f[1]), milli(f[2]), milli(f[3]), milli(f[4]), milli(f[5]), Integer.parseInt(f[6])});
            }
            for (Stock s : map.values()) {
                if (!s.days.isEmpty() && s.days.get(s.days.size() - 1)[4] != s.prevClose) {
                    throw new IOException("days.txt: last close of " + s.code + " is not its prevClose");
                }
                if (!s.isIndex() || s.members.equals("-")) continue;
                for (String m : s.members.split("\\+")) {
                    for (Stock x : map.values()) {
                        if (x.type != Integer.parseInt(m, 16) || x.isIndex()) continue;
                        for (int t = 0; t < MINUTES; t++) {
                            s.volume[t] += x.volume[t];
                            s.amount[t] += x.amount[t];
                        }
                    }
                }
            }
            for (String[] f : rows("session.txt")) {
                String[] kv = f[0].split("=");
                if (kv[0].trim().equals("date")) date = Integer.parseInt(kv[1].trim());
                if (kv[0].trim().equals("startMinute")) startMinute = Integer.parseInt(kv[1].trim());
            }
            stocks = map;
        } catch (IOException e) {
            throw new IllegalStateException("cannot load " + DATA_DIR + " (run from the project root): " + e.getMessage(), e);
        }
    }

    /** Non-comment, non-blank lines of a data file, split at '|'. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        for (String l : Files.readAllLines(new File(DATA_DIR, file).toPath(), StandardCharsets.UTF_8)) {
            if (l.startsWith("\uFEFF")) l = l.substring(1);
            if (l.trim().isEmpty() || l.startsWith("#")) continue;
            String[] f = l.split("\\|");
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            out.add(f);
        }
        return out;
    }

    /** "10.50" -> 10500 (thousandths). */
    private static int milli(String s) {
        return new BigDecimal(s.trim()).movePointRight(3).intValueExact();
    }

    private static int clamp(long v) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
    }

    // ---- network ----

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                clients.add(s);
                daemon(new Runnable() {
                    public void run() {
                        try {
                            new Client(s).serve();
                        } catch (IOException ignored) {
                            // the client went away
                        } finally {
                            clients.remove(s);
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }, "quote-stub-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Big-endian body builder. */
    private static final class Buf extends ByteArrayOutputStream {
        Buf i(long v) {
            int x = clamp(v);
            return s(x >>> 16).s(x);
        }

        Buf s(int v) {
            write(v >>> 8);
            write(v);
            return this;
        }

        /** UTF-16LE, exactly `chars` characters, NUL-padded. */
        Buf text(String t, int chars) {
            for (int k = 0; k < chars; k++) {
                char c = k < t.length() ? t.charAt(k) : 0;
                write(c);
                write(c >>> 8);
            }
            return this;
        }

        Buf codeInfo(Stock s) {
            write(s.type);
            return text(s.code, 6).text(s.name, 6);
        }

        /** QuoteRecord, 55 bytes. */
        Buf quote(Stock s, int m) {
            i(s.prevClose).i(s.open()).i(s.high(m)).i(s.low(m)).i(s.price(m)).i(s.volume(m)).i(s.amount(m)).s(0);
            return codeInfo(s);
        }

        /** OtherData, 14 bytes: the minute, then three ints the client does not read. */
        Buf other(int m) {
            return s(m).i(0).i(0).i(0);
        }

        /** BuySell block, 48 bytes: 3 buy levels then 3 sell levels, (price, volume) each. */
        Buf buySell(Stock s, int m) {
            for (int side = 0; side < 2; side++) {
                for (int k = 1; k <= 3; k++) {
                    if (s.isIndex()) {
                        i(0).i(0);
                        continue;
                    }
                    long v = s.minuteVolume(m) * (k + 1 + side) / 8 / 100 * 100;
                    i(s.price(m) + (side == 0 ? -(k - 1) : k) * s.tick()).i(Math.max(100, v));
                }
            }
            return this;
        }
    }

    private final class Client {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        private int minute = startMinute;
        private int tag;
        private int pushCmd;               // 0 = no pushes
        private List<Stock> pushList;
        private long nextPush;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.out = socket.getOutputStream();
        }

        void serve() throws IOException {
            while (true) {
                boolean pushing = pushCmd != 0 && pushMillis > 0 && minute < MINUTES - 1;
                socket.setSoTimeout(pushing ? (int) Math.max(1, nextPush - System.currentTimeMillis()) : 0);
                int first;
                try {
                    first = in.read();
                } catch (SocketTimeoutException e) {
                    push();
                    continue;
                }
                if (first < 0) return;
                socket.setSoTimeout(0);
                in.readFully(new byte[7]);
                int len = in.readInt();
                if (len < 20 || len > 65536) throw new IOException("bad frame length " + len);
                int cmd = in.readUnsignedShort();
                int reqTag = in.readUnsignedShort();
                in.readFully(new byte[16]);
                byte[] body = new byte[len - 20];
                in.readFully(body);
                handle(cmd, reqTag, body);
            }
        }

        private synchronized void send(int cmd, Buf body, int ext8, int ext12) throws IOException {
            Buf f = new Buf().i(0).i(0).i(20 + body.size()).s(cmd).s(tag).i(0).i(0).i(ext8).i(ext12);
            body.writeTo(f);
            f.writeTo(out);
            out.flush();
        }

        private void push() throws IOException {
            minute++;
            Buf b = new Buf().s(pushList.size());
            for (int k = 0; k < pushList.size(); k++) {
                Stock s = pushList.get(k);
                b.s(k).other(minute).quote(s, minute);
                if (pushCmd == 0x8501) b.buySell(s, minute);
            }
            send(pushCmd, b, 0, 0);
            nextPush = System.currentTimeMillis() + pushMillis;
        }

        private void handle(int cmd, int reqTag, byte[] body) throws IOException {
            int count = body.length >= 2 ? (short) ((body[0] & 0xFF) << 8 | body[1] & 0xFF) : 0;
            int offset = body.length >= 4 ? (short) ((body[2] & 0xFF) << 8 | body[3] & 0xFF) : 0;
            List<String> codes = new ArrayList<String>();
            for (int k = 0; 4 + 12 * (k + 1) <= body.length; k++) {
                String c = new String(body, 4 + 12 * k, 12, StandardCharsets.UTF_16LE);
                int nul = c.indexOf('\0');
                codes.add((nul < 0 ? c : c.substring(0, nul)).trim());
            }
            int pp = cmd & 0xFF;
            boolean kline = (cmd & 0xFF00) == 0x8900 && (pp == 0x10 || pp == 0x80 || pp == 0x90 || pp >= 0x30 && pp <= 0x60 && pp % 16 == 0);
            boolean ranking = cmd >= 0x8801 && cmd <= 0x8804 || cmd == 0x8808 || cmd == 0x8809;
            if (!kline && !ranking && cmd != 0x0050 && cmd != 0x8401 && cmd != 0x8402 && cmd != 0x8300 && cmd != 0x8201) {
                return;   // unknown command: ignored, pushes go on
            }
            tag = reqTag;
            pushCmd = 0;
            if (cmd == 0x0050) {
                send(cmd, new Buf().s(0), 0, 0);
            } else if (ranking) {
                rankingReply(cmd, count, offset, codes);
            } else {
                List<Stock> list = new ArrayList<Stock>();
                for (String c : codes) {
                    List<Stock> m = resolve(c);
                    if (m.size() != 1) {
                        matchesReply(c, m);
                        return;
                    }
                    list.add(m.get(0));
                }
                if (list.isEmpty()) {
                    matchesReply("", list);
                    return;
                }
                stockReply(cmd, count, offset, list);
                pushList = list;
                pushCmd = cmd == 0x8402 ? 0x8501 : 0x8500;
                nextPush = System.currentTimeMillis() + pushMillis;
            }
        }

        private void matchesReply(String code, List<Stock> m) throws IOException {
            if (m.isEmpty()) {
                byte[] text = ("代码不存在" + (code.isEmpty() ? "" : ":" + code)).getBytes(StandardCharsets.UTF_16LE);
                Buf b = new Buf().s(text.length);
                b.write(text, 0, text.length);
                send(0x8B08, b, 0, 0);
            } else {
                Buf b = new Buf().s(m.size());
                for (Stock s : m) b.codeInfo(s);
                send(0x8A00, b, 0, 0);
            }
        }

        private void stockReply(int cmd, int count, int offset, List<Stock> list) throws IOException {
            Stock s = list.get(0);
            int m = minute;
            Buf b = new Buf();
            if (cmd == 0x8401) {
                b.s(m + 1).codeInfo(s).i(s.prevClose);
                for (int t = 0; t <= m; t++) b.i(s.price(t)).i(s.volume(t));
                send(cmd, b, clamp(s.volume(m)), 0);
            } else if (cmd == 0x8402) {
                b.codeInfo(s).other(m);
                b.i(s.open()).i(s.high(m)).i(s.low(m)).i(s.price(m)).i(s.volume(m)).i(s.amount(m));
                b.buySell(s, m).s(100).i(s.prevClose);
                send(cmd, b, 0, 0);
            } else if (cmd == 0x8300) {
                b.s(list.size());
                for (int k = 0; k < list.size(); k++) b.s(k).i(list.get(k).price(m)).quote(list.get(k), m);
                send(cmd, b, 0, 0);
            } else if (cmd == 0x8201) {
                int from = Math.max(0, m - 7);
                b.codeInfo(s).s(m - from + 1);
                for (int t = from; t <= m; t++) b.s(t).i(s.price(t)).i(s.volume(t)).i(0).i(0);
                send(cmd, b, 0, 0);
            } else {
                List<int[]> bars = s.bars(cmd & 0xFF, m);
                int end = bars.size() - Math.max(0, offset) * Math.max(0, count);
                int from = Math.max(0, end - Math.max(0, count));
                List<int[]> page = end <= 0 ? Collections.<int[]>emptyList() : bars.subList(from, end);
                b.codeInfo(s).s(page.size());
                for (int[] r : page) {
                    for (int v : r) b.i(v);
                }
                send(cmd, b, 0, clamp(s.volume(m)));
            }
        }

        private void rankingReply(int cmd, int count, int offset, List<String> codes) throws IOException {
            int market = -1;
            try {
                market = codes.isEmpty() ? -1 : Integer.parseInt(codes.get(0));
            } catch (NumberFormatException ignored) {
                // an unknown market answers an empty list
            }
            List<Stock> all = ranking(cmd, market, minute);
            int from = Math.max(0, offset) * Math.max(0, count);
            List<Stock> page = from >= all.size() ? Collections.<Stock>emptyList() : all.subList(from, Math.min(all.size(), from + count));
            Buf b = new Buf().s(minute).s(page.size());
            for (Stock s : page) b.i(s.rankValue(cmd, minute)).quote(s, minute);
            send(cmd, b, 0, 0);
        }
    }
}
