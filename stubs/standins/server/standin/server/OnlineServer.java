// Stands in for the online server the app syncs with: accounts, their devices, socket states, schedules and meter data.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/** One URL serves all: SOAP POSTs (SOAPAction http://tempuri.org/Method), GET ?op=graph, GET ?login= (registration). */
public class OnlineServer {
    public static final int METER = 3;
    public static final int METERED_MANAGER = 5;
    static final long DAY = 86400000L;
    static final String KEY_HEX = "89AD117323E5662486AA03678BF8FB4A", IV_HEX = "EA782C034C9A1369B2C401E67F202A95";
    static final Pattern FIELD = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);
    static final Pattern RECORD = Pattern.compile("<ScheduleRecord>(.*?)</ScheduleRecord>", Pattern.DOTALL);
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static class Account {
        public String login, password, email;
        public final Map<String, String> profile = new LinkedHashMap<>();
        public final Map<Integer, Device> devices = new LinkedHashMap<>();
    }
    public static class Device {
        public int id, type;
        public String name, desc = "", eip = "", iip = "", mac = "";
        public Long lastSeen; // null: online (seen now); else offline since this time (ms)
        public final List<Socket> sockets = new ArrayList<>();
        public final TreeMap<Long, Double> samples = new TreeMap<>(); // time (ms) -> power (W)
    }
    public static class Socket {
        public String name;
        public boolean on;
        public long loopSeconds;
        public final List<Item> items = new ArrayList<>();
    }
    public static class Item {
        public int state, periodic;
        public LocalDateTime releaseTime, timeStamp; // UTC
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private HttpServer http;

    public synchronized OnlineServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }
    public void stop() { http.stop(0); }
    public int getPort() { return http.getAddress().getPort(); }
    /** The value for main._host. */
    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public synchronized Account addAccount(String login, String password, String email) {
        Account a = new Account();
        a.login = login; a.password = password; a.email = email;
        accounts.put(login, a);
        return a;
    }
    public synchronized Device addSocketManager(String login, int id, String name, int sockets) {
        Device d = addDevice(login, id, 1, name);
        for (int i = 1; i <= sockets; i++) { Socket k = new Socket(); k.name = "Socket " + i; d.sockets.add(k); }
        return d;
    }
    public synchronized Device addMeter(String login, int id, String name) { return addDevice(login, id, METER, name); }
    private Device addDevice(String login, int id, int type, String name) {
        Device d = new Device();
        d.id = id; d.type = type; d.name = name;
        accounts.get(login).devices.put(id, d);
        return d;
    }
    public synchronized void addSample(int meterId, long timeMs, double watts) { device(meterId).samples.put(timeMs, watts); }
    public synchronized void setSocket(int deviceId, int idx, boolean on) { device(deviceId).sockets.get(idx).on = on; }
    public synchronized void setOnline(int deviceId) { device(deviceId).lastSeen = null; }
    public synchronized void setOffline(int deviceId, long lastSeenMs) { device(deviceId).lastSeen = lastSeenMs; }
    public synchronized Account account(String login) { return accounts.get(login); }
    public synchronized Device device(int id) {
        for (Account a : accounts.values()) if (a.devices.containsKey(id)) return a.devices.get(id);
        return null;
    }
    /** Parameters of the last request of a SOAP method ("SwitchCommand"...), or of "graph" / "register". */
    public synchronized Map<String, String> lastRequest(String name) { return lastRequests.get(name); }

    /** The one place that checks the password the app sends (SOAP Password, pwd=): the lower-case hex MD5 of the password. */
    static boolean passwordMatches(Account a, String sent) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(a.password.getBytes(UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString().equals(sent);
        } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String reply, type = "text/xml; charset=utf-8";
        int status = 200;
        try {
            if (ex.getRequestMethod().equals("POST")) {
                reply = soap(ex.getRequestHeaders().getFirst("SOAPAction"), new String(ex.getRequestBody().readAllBytes(), UTF_8));
            } else {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if ("graph".equals(q.get("op"))) reply = graph(q);
                else if (q.containsKey("login")) { reply = register(q); type = "text/plain; charset=utf-8"; }
                else { reply = "unknown request"; status = 400; }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = e.toString(); status = 500;
        }
        byte[] b = reply.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private String soap(String action, String body) {
        Matcher mm = Pattern.compile("<(\\w+) xmlns=\"http://tempuri.org/\"").matcher(body);
        String m = action != null ? action.replace("\"", "").replaceAll(".*/", "") : mm.find() ? mm.group(1) : "";
        Map<String, String> p = fields(body);
        lastRequests.put(m, p);
        String inner;
        try {
            Account a = auth(p.get("Login"), p.get("Password"));
            inner = switch (m) {
                case "DeviceInfo" -> deviceInfo(a);
                case "SwitchCommand" -> switchCommand(owned(a, p.get("DeviceId")), p);
                case "GetSchedule" -> getSchedule(owned(a, p.get("DeviceId")));
                case "DeleteSchedule" -> {
                    Socket k = socket(owned(a, p.get("DeviceId")), p.get("SocketNum"), 0);
                    k.items.clear(); k.loopSeconds = 0;
                    yield "<result>deleted</result>";
                }
                case "SetScheduleArray" -> setSchedule(socket(owned(a, p.get("DeviceId")), p.get("SocketNum"), 0), p);
                default -> throw new IllegalArgumentException("Unknown method " + m);
            };
        } catch (RuntimeException e) {
            String err = "<error>" + esc(String.valueOf(e.getMessage())) + "</error>";
            inner = m.contains("Schedule") ? err + "<result></result>" : "<answer>" + err + "</answer>";
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body><"
                + m + "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + inner + "</" + m + "Result></" + m + "Response></Body></Envelope>";
    }

    private String deviceInfo(Account a) {
        long now = System.currentTimeMillis();
        StringBuilder mg = new StringBuilder("<managers>"), mt = new StringBuilder("<meters>");
        // a socket manager that also measures (METERED_MANAGER) is listed twice: its sockets as a manager, its measures as a meter
        for (Device d : a.devices.values()) for (String tag : d.type == METER ? List.of("meter") : d.type == METERED_MANAGER ? List.of("manager", "meter") : List.of("manager")) {
            StringBuilder s = tag.equals("meter") ? mt : mg;
            s.append('<').append(tag).append(attrs("name", d.name, "desc", d.desc, "id", d.id, "type", d.type, "eip", d.eip, "iip", d.iip,
                    "mac", d.mac, "lts", utc(d.lastSeen == null ? now : d.lastSeen))).append('>');
            if (tag.equals("manager")) for (Socket k : d.sockets) s.append("<socket").append(attrs("name", k.name, "s", k.on ? "1" : "0")).append("/>");
            if (tag.equals("meter")) {
                double[] wh = energy(a, d, Long.MIN_VALUE, Long.MAX_VALUE);
                s.append("<measure").append(attrs("name", "Power", "v", num(d.samples.isEmpty() ? 0 : d.samples.lastEntry().getValue()))).append("/>")
                 .append("<measure").append(attrs("name", "Energy (day)", "v", num(wh[0]))).append("/>")
                 .append("<measure").append(attrs("name", "Energy (night)", "v", num(wh[1]))).append("/>");
            }
            s.append("</").append(tag).append('>');
        }
        return "<answer><server time=\"" + utc(now) + "\"/>" + mg + "</managers>" + mt + "</meters></answer>";
    }

    private String switchCommand(Device d, Map<String, String> p) {
        Socket k = socket(d, p.get("SocketId"), 1);
        String c = p.get("SwitchCommand");
        if (!"on".equals(c) && !"off".equals(c)) throw new IllegalArgumentException("Unknown command " + c);
        if (d.lastSeen != null) throw new IllegalArgumentException("Device is offline");
        k.on = c.equals("on");
        return "<answer>" + c + "</answer>";
    }

    private String getSchedule(Device d) {
        StringBuilder s = new StringBuilder();
        String now = utc(System.currentTimeMillis());
        for (int i = 0; i < d.sockets.size(); i++) {
            Socket k = d.sockets.get(i);
            String head = "<schedule" + attrs("DeviceID", d.id, "SocketNum", i, "LoopTime", k.loopSeconds);
            // a socket with no items still sends its loop, with a release time the app does not store
            if (k.items.isEmpty()) s.append(head).append(attrs("Periodic", 0, "State", 0, "TimeStamp", now, "ReleaseTime", "2000-01-01 00:00:00")).append("/>");
            for (Item t : k.items)
                s.append(head).append(attrs("Periodic", t.periodic, "State", t.state, "TimeStamp", UTC.format(t.timeStamp), "ReleaseTime", UTC.format(t.releaseTime))).append("/>");
        }
        return s + "<result></result>";
    }

    private String setSchedule(Socket k, Map<String, String> p) {
        List<Item> items = new ArrayList<>();
        Matcher r = RECORD.matcher(p.getOrDefault("SchArray", ""));
        while (r.find()) {
            Map<String, String> f = fields(r.group(1));
            Item t = new Item();
            t.state = Integer.parseInt(f.get("State").trim());
            t.periodic = Integer.parseInt(f.get("Periodic").trim());
            t.releaseTime = LocalDateTime.parse(f.get("ReleaseTime").trim().replace(' ', 'T'));
            t.timeStamp = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
            items.add(t);
        }
        k.loopSeconds = (long) Double.parseDouble(p.get("LoopTime"));
        k.items.clear();
        k.items.addAll(items);
        return "<result>saved " + items.size() + " items</result>";
    }

    private String graph(Map<String, String> q) {
        lastRequests.put("graph", q);
        String body;
        try {
            Account a = auth(q.get("user"), q.get("pwd"));
            Device d = owned(a, q.getOrDefault("deviceid", q.get("id")));
            int type = List.of("power", "energy_day", "energy_night").indexOf(q.get("type"));
            if (d.type != METER || type < 0) throw new IllegalArgumentException("No such chart");
            long now = System.currentTimeMillis(), first = d.samples.isEmpty() ? now : d.samples.firstKey(), last = d.samples.isEmpty() ? now : d.samples.lastKey();
            Long from = local(q.get("DateStart")), to = local(q.get("DateEnd"));
            long end = to != null ? to : from != null ? from + DAY : last;
            long start = from != null ? from : Math.max(first, end - DAY);
            if (end < start) { long t = end; end = start; start = t; }
            int n = Math.max(2, Integer.parseInt(q.getOrDefault("points", "100")));
            start = start / 60000 * 60000;
            long step = Math.max(1, ((end - start) / n + 59999) / 60000) * 60000;
            int count = d.samples.isEmpty() ? 0 : (int) Math.max(2, (end - start + step - 1) / step); // no samples yet, no points
            DateTimeFormatter lf = DateTimeFormatter.ofPattern(end - start > DAY ? "MM-dd HH:mm" : "HH:mm");
            StringBuilder pts = new StringBuilder();
            double min = Double.MAX_VALUE, max = 0, sum = 0;
            int got = 0;
            for (int i = 0; i < count; i++) {
                long x = start + i * step;
                Collection<Double> in = d.samples.subMap(x, x + step).values();
                String y = "";
                if (!in.isEmpty()) {
                    double v = type == 0 ? in.stream().mapToDouble(w -> w).average().getAsDouble() : energy(a, d, x, x + step)[type - 1];
                    y = num(v); min = Math.min(min, v); max = Math.max(max, v); sum += v; got++;
                }
                pts.append("<point").append(attrs("x", local(x), "y", y, "label", lf.format(zoned(x)))).append("/>");
            }
            double[] wh = energy(a, d, start, start + count * step);
            double money = wh[0] / 1000 * number(a.profile.get("ppm1"), 0) + wh[1] / 1000 * number(a.profile.get("ppm2"), 0);
            body = "<info" + attrs("mean_value", num(got == 0 ? 0 : sum / got), "money_spent", num(money)) + "/><rangeX" + attrs("min", local(first), "max", local(last))
                    + "/><rangeY" + attrs("min", num(got == 0 ? 0 : min), "max", num(max)) + "/><points>" + pts + "</points>";
        } catch (RuntimeException e) {
            body = "<error>" + esc(String.valueOf(e.getMessage())) + "</error>";
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html><body>" + body + "</body></html>";
    }

    /** Wh of the samples in [from, to), [day, night]: each sample's power lasts until the next sample. */
    private double[] energy(Account a, Device d, long from, long to) {
        double[] wh = new double[2];
        int sday = (int) number(a.profile.get("sday"), 7), snight = (int) number(a.profile.get("snight"), 23);
        Map.Entry<Long, Double> prev = null;
        for (Map.Entry<Long, Double> e : d.samples.entrySet()) {
            if (prev != null && prev.getKey() >= from && prev.getKey() < to) {
                int h = zoned(prev.getKey()).getHour();
                boolean day = sday <= snight ? h >= sday && h < snight : h >= sday || h < snight;
                wh[day ? 0 : 1] += prev.getValue() * (e.getKey() - prev.getKey()) / 3600000.0;
            }
            prev = e;
        }
        return wh;
    }

    private String register(Map<String, String> q) throws Exception {
        lastRequests.put("register", q);
        String b64 = q.get("login").replace("equal", "=").replace("slash", "/").replace("plus", "+");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(KEY_HEX, 32), "AES"), new IvParameterSpec(keyBytes(IV_HEX, 16)));
        String[] f = new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), US_ASCII).split(";", 3);
        if (f.length < 3 || f[0].isEmpty()) return "Error: wrong account data";
        if (accounts.containsKey(f[0])) return "The login " + f[0] + " already exists";
        Account a = addAccount(f[0], f[1], f[2]);
        a.profile.putAll(q);
        a.profile.remove("login");
        return "The account " + f[0] + " was created successfully";
    }

    /** newacc's key/IV: cr._ciphertext(hex, 1) taken as the hex bytes read as text; getBytes("ASCII") turns each byte above 127 into '?'; zero-padded. */
    static byte[] keyBytes(String hex, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < hex.length() / 2; i++) {
            int v = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            b[i] = (byte) (v < 128 ? v : '?');
        }
        return b;
    }

    private Account auth(String login, String pwd) {
        Account a = login == null ? null : accounts.get(login);
        if (a == null || pwd == null || !passwordMatches(a, pwd)) throw new IllegalArgumentException("Wrong login or password");
        return a;
    }
    private static Device owned(Account a, String id) {
        for (Device d : a.devices.values()) if (String.valueOf(d.id).equals(id)) return d;
        throw new IllegalArgumentException("Access is denied to this device");
    }
    private static Socket socket(Device d, String idx, int base) {
        int i = Integer.parseInt(String.valueOf(idx).trim()) - base;
        if (i < 0 || i >= d.sockets.size()) throw new IllegalArgumentException("No socket " + idx);
        return d.sockets.get(i);
    }

    private static Map<String, String> fields(String xml) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Matcher x = FIELD.matcher(xml); x.find(); ) m.put(x.group(1), x.group(2));
        return m;
    }
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }
    private static String attrs(Object... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) s.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
        return s.toString();
    }
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    private static String num(double d) { return new BigDecimal(Math.round(d * 100)).movePointLeft(2).stripTrailingZeros().toPlainString(); }
    private static double number(String s, double dflt) { return s == null || s.isBlank() ? dflt : Double.parseDouble(s.trim()); }
    private static String utc(long ms) { return UTC.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneOffset.UTC)); }
    private static LocalDateTime zoned(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()); }
    private static String local(long ms) { return LOCAL.format(zoned(ms)); }
    private static Long local(String s) {
        return s == null || s.isBlank() ? null : LocalDateTime.parse(s.trim(), LOCAL).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** java -cp target/test-classes standin.server.OnlineServer [port [login password]]: with a login, adds it with demo devices. */
    public static void main(String[] args) throws Exception {
        OnlineServer s = new OnlineServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) {
            s.addAccount(args[1], args[2], "");
            s.addSocketManager(args[1], 1, "Sockets", 4);
            s.addMeter(args[1], 2, "Meter");
            long t = System.currentTimeMillis() / 600000 * 600000;
            for (int i = 288; i >= 0; i--) s.addSample(2, t - i * 600000L, 300 + 200 * Math.sin(i / 12.0));
        }
        System.out.println("Online server stand-in: set the server address to " + s.baseUrl());
    }
}
