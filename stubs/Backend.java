package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the REST backend behind BackendApi (AppModule.BACKEND_BASE_URL): accounts and
 * tokens, Google Authenticator (RFC 6238), wallets and their ledger, market data from
 * {@link Market}, binary-option positions with settlement, the daily sign-in, referrals, and the
 * app version and rules read from stubs/data.properties. Everything lives in memory and every
 * answer is computed from it. Replies use the envelope {code, msg, time, data}; code 1 is success
 * (ApiResponse.isSuccess), a business error is another code with its msg, still HTTP 200.
 * Rules the app does not state stay at 0: commission, promotion principal, team rewards, USDT interest.
 */
public final class Backend {
    static final int OK = 1, ERROR = 0, NOT_LOGGED_IN = 401;

    /** A business error: answered as {code, msg} without data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(String msg) { this(ERROR, msg); }
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    public static final class User {
        public int id;
        public String username, password, mobile, avatar, referralCode, securityPwd, gaSecret, gaPending;
        public Integer parentId;
        public long createTime, principalLockedAt;
        public double usdt, demo, vkAvailable, vkPrincipal, vkPrincipalIn;
        public boolean gaEnabled;
        public List<String> recoveryCodes = new ArrayList<>();
        public final TreeSet<LocalDate> signDays = new TreeSet<>();
        /** The daily reward on the principal, by the day it was credited. */
        public final TreeMap<LocalDate, Double> rewards = new TreeMap<>();
    }

    public static final class Tx {
        public int id, userId, status;
        public String walletType, type, address, txHash, remark;
        public double amount, fee, realAmount;
        public long createTime;
    }

    public static final class Position {
        public int id, userId, direction, duration, status = 1;
        public String walletType, coinId;
        public double amount, openPrice, closePrice, profit;
        public long openTime, expireTime, closeTime;
        public boolean settled;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Tx> transactions = new ArrayList<>();
    public final List<Position> positions = new ArrayList<>();
    public final Market market;
    /** stubs/data.properties as loaded; read on every request, so a test may change it. */
    public final Properties data;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001, nextTxId = 1, nextPositionId = 1;
    private HttpServer server;
    /** The hub's WebSocket URL, told to the app by market/wsinfo. */
    public volatile String hubWsUrl = "";

    public Backend(Market market, Properties data) {
        this.market = market;
        this.data = data;
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() { if (server != null) server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        long started = System.nanoTime();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "");
        int status = 200;
        Map<String, Object> reply;
        try {
            Object result;
            synchronized (this) {
                result = route(path, p, ex.getRequestHeaders().getFirst("Token"), started);
            }
            reply = envelope(OK, "success", result);
        } catch (Fail f) {
            reply = envelope(f.code, f.getMessage(), null);
            if (f.code == 404) status = 404;
        } catch (RuntimeException e) {
            reply = envelope(500, "Server error: " + e, null);
            status = 500;
        }
        byte[] body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = Json.obj("code", code, "msg", msg, "time", nowSec());
        if (data != null) m.put("data", data);
        return m;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static long nowSec() { return System.currentTimeMillis() / 1000; }

    private Object route(String path, Map<String, String> p, String token, long started) {
        return switch (path) {
            case "auth/register" -> register(p);
            case "auth/login" -> login(p, false);
            case "auth/gaLogin" -> login(p, true);
            case "auth/logout" -> null;
            case "auth/gaStatus" -> Json.obj("ga_enabled", auth(token).gaEnabled ? 1 : 0);
            case "auth/gaSetup" -> gaSetup(auth(token));
            case "auth/gaVerify" -> gaVerify(auth(token), p.get("code"));
            case "auth/gaDisable" -> gaDisable(auth(token), p.get("code"));
            case "market/index" -> market.ids().stream().map(market::marketDto).toList();
            case "market/detail" -> market.marketDto(coin(p.get("coin_id")));
            case "market/prices" -> prices(p.get("coin_ids"), started);
            case "market/price" -> Json.obj("coin_id", coin(p.get("coin_id")), "price", market.price(p.get("coin_id")),
                "timestamp", System.currentTimeMillis(), "response_time_ms", elapsedMs(started));
            case "market/klines" -> market.klines(coin(p.get("coin_id")), intervalMinutes(p.getOrDefault("interval", "1h")),
                Math.max(1, Math.min(1000, intParam(p, "limit", 500))));
            case "market/history" -> Json.obj("coin_id", coin(p.get("coin_id")), "history", market.history(p.get("coin_id")));
            case "market/wsinfo" -> Json.obj("ws_url", hubWsUrl,
                "channel", coin(p.get("coin_id")) + "@kline_" + p.getOrDefault("interval", "1h"));
            case "market/status" -> marketStatus(p.getOrDefault("coin_id", ""));
            case "user/info" -> userDto(auth(token));
            case "user/update" -> updateUser(auth(token), p);
            case "user/referrals" -> referrals(auth(token));
            case "user/set_security_pwd" -> setSecurityPwd(auth(token), p);
            case "wallet/info" -> wallet(auth(token));
            case "wallet/transactions" -> transactions(auth(token), p);
            case "wallet/deposit" -> deposit(auth(token), p);
            case "wallet/withdraw" -> withdraw(auth(token), p);
            case "wallet/recharge_address" -> rechargeAddress(auth(token));
            case "wallet/exchange" -> exchange(auth(token), p);
            case "wallet/transfer_in" -> transfer(auth(token), p, true);
            case "wallet/transfer_out" -> transfer(auth(token), p, false);
            case "trade/open" -> openPosition(auth(token), p);
            case "trade/positions" -> positions(auth(token), p);
            case "trade/position_detail" -> positionDto(ownPosition(auth(token), intParam(p, "position_id", 0)));
            case "trade/close" -> closePosition(auth(token), p);
            case "trade/auto_settle" -> autoSettle(p.get("key"));
            case "app/version" -> Json.obj("version_code", Integer.parseInt(data.getProperty("version.code", "0")),
                "version_name", data.getProperty("version.name", ""), "apk_url", data.getProperty("version.apk_url", ""),
                "force_update", Boolean.parseBoolean(data.getProperty("version.force_update", "false")),
                "notes", data.getProperty("version.notes", ""));
            case "notice/list" -> notices(p.getOrDefault("type", "rule"));
            case "signin/do" -> signIn(auth(token));
            case "signin/calendar" -> signCalendar(auth(token), intParam(p, "year", 0), intParam(p, "month", 0));
            default -> throw new Fail(404, "Not found: " + path);
        };
    }

    // ==================== helpers ====================

    private User auth(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(NOT_LOGGED_IN, "Please log in first");
        return u;
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        String v = p.get(name);
        if (v == null || v.isBlank()) return fallback;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail("Invalid " + name); }
    }

    private static double amount(Map<String, String> p) {
        double a;
        try { a = Double.parseDouble(p.getOrDefault("amount", "")); } catch (NumberFormatException e) { a = 0; }
        if (!(a > 0) || Double.isInfinite(a)) throw new Fail("Please enter a valid amount");
        return a;
    }

    private double config(String key, String fallback) { return Double.parseDouble(data.getProperty(key, fallback)); }

    private static double elapsedMs(long started) { return Json.round((System.nanoTime() - started) / 1e6, 3); }

    private String coin(String id) {
        if (!market.has(id)) throw new Fail("Unknown coin: " + id);
        return id.toLowerCase(Locale.ROOT);
    }

    private static int intervalMinutes(String interval) {
        try {
            int n = Integer.parseInt(interval.substring(0, interval.length() - 1));
            return switch (interval.charAt(interval.length() - 1)) {
                case 'm' -> n;
                case 'h' -> n * 60;
                case 'd' -> n * 1440;
                default -> throw new Fail("Unsupported interval: " + interval);
            };
        } catch (RuntimeException e) {
            throw e instanceof Fail f ? f : new Fail("Unsupported interval: " + interval);
        }
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String code(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private Tx record(User u, String walletType, String type, double amount, double fee, String address, String remark, int status) {
        Tx t = new Tx();
        t.id = nextTxId++;
        t.userId = u.id;
        t.walletType = walletType;
        t.type = type;
        t.amount = amount;
        t.fee = fee;
        t.realAmount = amount;
        t.address = address == null ? "" : address;
        t.remark = remark;
        t.status = status;
        t.createTime = nowSec();
        transactions.add(t);
        return t;
    }

    private void checkSecurityPwd(User u, String given) {
        if (u.securityPwd == null) throw new Fail("Please set a security password first");
        if (!u.securityPwd.equals(given)) throw new Fail("Incorrect security password");
    }

    // ==================== accounts ====================

    private Map<String, Object> loginDto(User u, String token, boolean gaRequired) {
        return Json.obj("token", token, "user_id", u.id, "username", u.username, "referral_code", u.referralCode,
            "ga_required", gaRequired);
    }

    private User byUsername(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    private Object register(Map<String, String> p) {
        String username = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", "");
        if (username.isEmpty()) throw new Fail("Please enter a username");
        if (password.isEmpty()) throw new Fail("Please enter a password");
        if (byUsername(username) != null) throw new Fail("Username already exists");
        String ref = p.getOrDefault("referral_code", "").trim();
        User parent = null;
        if (!ref.isEmpty()) {
            for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(ref)) parent = u;
            if (parent == null) throw new Fail("Invalid referral code");
        }
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.password = password;
        u.mobile = p.get("mobile");
        u.parentId = parent == null ? null : parent.id;
        u.createTime = nowSec();
        u.demo = config("wallet.demo_initial", "100000");
        do { u.referralCode = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6); }
        while (users.values().stream().anyMatch(o -> o.referralCode.equals(u.referralCode)));
        users.put(u.id, u);
        String t = token();
        tokens.put(t, u);
        return loginDto(u, t, false);
    }

    private Object login(Map<String, String> p, boolean withCode) {
        User u = byUsername(p.getOrDefault("username", "").trim());
        if (u == null || !u.password.equals(p.get("password"))) throw new Fail("Incorrect username or password");
        if (withCode) {
            if (!u.gaEnabled) throw new Fail("Google Authenticator is not enabled");
            if (!totpValid(u.gaSecret, p.get("code"))) throw new Fail("Invalid verification code");
        } else if (u.gaEnabled) {
            return loginDto(u, "", true);
        }
        String t = token();
        tokens.put(t, u);
        return loginDto(u, t, false);
    }

    private Map<String, Object> userDto(User u) {
        return Json.obj("id", u.id, "username", u.username, "mobile", u.mobile, "avatar", u.avatar,
            "balance", Json.money(u.usdt), "frozen", "0", "referral_code", u.referralCode, "parent_id", u.parentId,
            "create_time", u.createTime);
    }

    private Object updateUser(User u, Map<String, String> p) {
        if (p.containsKey("mobile")) u.mobile = p.get("mobile");
        if (p.containsKey("avatar")) u.avatar = p.get("avatar");
        return userDto(u);
    }

    private Object referrals(User me) {
        List<Object> out = new ArrayList<>();
        for (User u : users.values()) {
            if (!Integer.valueOf(me.id).equals(u.parentId)) continue;
            out.add(Json.obj("id", u.id, "username", u.username, "nickname", u.username, "referral_code", u.referralCode,
                "create_time", u.createTime, "vk_principal", Json.money(u.vkPrincipal),
                "signed_today", u.signDays.contains(LocalDate.now()) ? 1 : 0));
        }
        return out;
    }

    private Object setSecurityPwd(User u, Map<String, String> p) {
        if (!u.password.equals(p.get("login_password"))) throw new Fail("Incorrect login password");
        String pwd = p.getOrDefault("security_pwd", "");
        if (pwd.isEmpty()) throw new Fail("Please enter a security password");
        String confirm = p.get("security_pwd_confirm");
        if (confirm != null && !confirm.equals(pwd)) throw new Fail("The two security passwords do not match");
        if (u.securityPwd != null && !u.securityPwd.equals(p.get("old_security_pwd"))) {
            throw new Fail("Incorrect old security password");
        }
        u.securityPwd = pwd;
        return userDto(u);
    }

    // ==================== Google Authenticator ====================

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Object gaSetup(User u) {
        if (u.gaEnabled) throw new Fail("Google Authenticator is already enabled");
        byte[] key = new byte[20];
        random.nextBytes(key);
        StringBuilder secret = new StringBuilder();
        long buffer = 0;
        int bits = 0;
        for (byte b : key) {
            buffer = (buffer << 8) | (b & 0xff);
            for (bits += 8; bits >= 5; bits -= 5) secret.append(BASE32.charAt((int) (buffer >> (bits - 5)) & 31));
        }
        u.gaPending = secret.toString();
        String issuer = data.getProperty("ga.issuer", "Exchange");
        String label = URLEncoder.encode(issuer + ":" + u.username, StandardCharsets.UTF_8).replace("+", "%20");
        return Json.obj("secret", u.gaPending,
            "otpauth", "otpauth://totp/" + label + "?secret=" + u.gaPending + "&issuer="
                + URLEncoder.encode(issuer, StandardCharsets.UTF_8).replace("+", "%20") + "&algorithm=SHA1&digits=6&period=30",
            "account", u.username, "issuer", issuer);
    }

    private Object gaVerify(User u, String code) {
        if (u.gaPending == null) throw new Fail("Please set up Google Authenticator first");
        if (!totpValid(u.gaPending, code)) throw new Fail("Invalid verification code");
        u.gaSecret = u.gaPending;
        u.gaPending = null;
        u.gaEnabled = true;
        u.recoveryCodes = new ArrayList<>();
        for (int i = 0; i < 8; i++) u.recoveryCodes.add(code("0123456789abcdef", 4) + "-" + code("0123456789abcdef", 4));
        return Json.obj("recovery_codes", u.recoveryCodes);
    }

    private Object gaDisable(User u, String code) {
        if (!u.gaEnabled) throw new Fail("Google Authenticator is not enabled");
        if (!totpValid(u.gaSecret, code)) throw new Fail("Invalid verification code");
        u.gaEnabled = false;
        u.gaSecret = null;
        u.recoveryCodes = new ArrayList<>();
        return null;
    }

    /** RFC 6238 code (HMAC-SHA1, 30 s steps, 6 digits) of a base32 secret at the given time. */
    public static String totp(String base32Secret, long epochSeconds) {
        String s = base32Secret.toUpperCase(Locale.ROOT).replace("=", "").replace(" ", "");
        byte[] key = new byte[s.length() * 5 / 8];
        long buffer = 0;
        int bits = 0, k = 0;
        for (char ch : s.toCharArray()) {
            buffer = (buffer << 5) | BASE32.indexOf(ch);
            bits += 5;
            if (bits >= 8) {
                key[k++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(epochSeconds / 30).array());
            int off = h[h.length - 1] & 0xf;
            int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
            return String.format("%06d", bin % 1_000_000);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts the code of the current step or of one step either side. */
    static boolean totpValid(String secret, String code) {
        if (secret == null || code == null) return false;
        long now = nowSec();
        for (int d = -1; d <= 1; d++) if (totp(secret, now + d * 30L).equals(code.trim())) return true;
        return false;
    }

    // ==================== market ====================

    private Object prices(String coinIds, long started) {
        List<String> ids = coinIds == null || coinIds.isBlank() ? market.ids() : List.of(coinIds.split(","));
        Map<String, Object> prices = new LinkedHashMap<>();
        for (String id : ids) {
            String c = id.trim().toLowerCase(Locale.ROOT);
            if (market.has(c)) prices.put(c, Json.obj("price", market.price(c), "change_24h", market.change24h(c)));
        }
        return Json.obj("prices", prices, "timestamp", System.currentTimeMillis(), "response_time_ms", elapsedMs(started));
    }

    private Object marketStatus(String coinId) {
        boolean known = coinId.isBlank() || market.has(coinId);
        if (known && paused(coinId)) return Json.obj("can_trade", false, "reason", "Trading in " + coinId.toUpperCase(Locale.ROOT) + " is paused");
        return Json.obj("can_trade", known, "reason", known ? "" : "Unknown market: " + coinId);
    }

    /** Markets that data.properties' market.paused lists (comma-separated ids) take no orders. */
    private boolean paused(String coinId) {
        return List.of(data.getProperty("market.paused", "").split(",")).contains(coinId);
    }

    // ==================== wallet ====================

    private Map<String, Object> wallet(User u) {
        double vkPrice = market.price("vickoin");
        long redeemableAt = u.principalLockedAt == 0 ? 0 : u.principalLockedAt + (long) config("principal.lock_seconds", "0");
        boolean locked = u.vkPrincipal > 0 && nowSec() < redeemableAt;
        boolean canTransferOut = u.vkPrincipal > 0 && !locked;
        double team = 0;
        for (User o : users.values()) if (Integer.valueOf(u.id).equals(o.parentId)) team += o.vkPrincipal;
        String profitToday = Json.money(u.rewards.getOrDefault(LocalDate.now(), 0.0)), profitTotal = Json.money(rewardTotal(u));
        return Json.obj("user_id", u.id, "balance", Json.money(u.usdt), "frozen", "0", "available", Json.money(u.usdt),
            "demo_balance", Json.money(u.demo), "demo_frozen", "0", "commission", "0", "interest", "0",
            "vk_balance", Json.money(u.vkAvailable), "vk_frozen", "0", "vk_available", Json.money(u.vkAvailable),
            "vk_principal", Json.money(u.vkPrincipal), "vk_principal_in", Json.money(u.vkPrincipalIn),
            "vk_principal_gain", "0", "vk_promotion_principal", "0", "vk_team_principal_total", Json.money(team),
            "vk_price", vkPrice, "can_transfer_out", canTransferOut, "security_pwd_set", u.securityPwd != null,
            "vk_profit_today", profitToday, "vk_profit_total", profitTotal, "vk_principal_profit_today", profitToday,
            "vk_principal_profit_total", profitTotal, "promo_principal_profit_today", "0", "promo_principal_profit_total", "0",
            "vk_principal_locked_at", u.principalLockedAt, "vk_principal_redeemable_at", redeemableAt,
            "vk_principal_is_locked", locked,
            "account_asset_usdt", Json.money(u.usdt + (u.vkAvailable + u.vkPrincipal) * vkPrice),
            "usdt_withdraw_min", data.getProperty("wallet.usdt_withdraw_min", "100"),
            "usdt_withdraw_fee", data.getProperty("wallet.usdt_withdraw_fee", "4.5"),
            "vk_transfer_out_daily_remain", canTransferOut ? Json.money(u.vkPrincipal) : "0");
    }

    private static Map<String, Object> txDto(Tx t) {
        return Json.obj("id", t.id, "user_id", t.userId, "wallet_type", t.walletType, "type", t.type,
            "amount", Json.money(t.amount), "fee", Json.money(t.fee), "real_amount", Json.money(t.realAmount),
            "address", t.address, "tx_hash", t.txHash, "remark", t.remark, "status", t.status,
            "create_time", t.createTime, "update_time", t.createTime);
    }

    private Object transactions(User u, Map<String, String> p) {
        String type = p.getOrDefault("type", ""), walletType = p.getOrDefault("wallet_type", "");
        return page(transactions, t -> t.userId == u.id && (type.isEmpty() || t.type.equalsIgnoreCase(type))
            && (walletType.isEmpty() || t.walletType.equalsIgnoreCase(walletType)), p, Backend::txDto);
    }

    /** Newest first, `limit` per `page` (from 1). */
    private <T> List<Object> page(List<T> all, Predicate<T> keep, Map<String, String> p, Function<T, Object> dto) {
        int limit = Math.max(1, intParam(p, "limit", 20)), skip = (Math.max(1, intParam(p, "page", 1)) - 1) * limit;
        List<Object> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--) {
            T x = all.get(i);
            if (keep.test(x) && skip-- <= 0) out.add(dto.apply(x));
        }
        return out;
    }

    private Object deposit(User u, Map<String, String> p) {
        double amount = amount(p);
        double min = config("recharge.min_amount", "0");
        if (amount < min) throw new Fail("The minimum deposit is " + Json.money(min) + " USDT");
        u.usdt += amount;
        Tx t = record(u, "USDT", "DEPOSIT", amount, 0, p.get("address"), "USDT deposit", 1);
        t.txHash = token() + token();
        return txDto(t);
    }

    private Object withdraw(User u, Map<String, String> p) {
        double amount = amount(p);
        String address = p.getOrDefault("address", "").trim();
        if (address.isEmpty()) throw new Fail("Please enter a withdrawal address");
        checkSecurityPwd(u, p.get("security_pwd"));
        double min = config("wallet.usdt_withdraw_min", "100"), fee = config("wallet.usdt_withdraw_fee", "4.5");
        if (amount < min) throw new Fail("The minimum withdrawal is " + Json.money(min) + " USDT");
        if (u.usdt < amount + fee) throw new Fail("Insufficient balance: " + Json.money(amount + fee) + " USDT needed including the fee");
        u.usdt -= amount + fee;
        Tx t = record(u, "USDT", "WITHDRAW", amount, fee, address, "USDT withdrawal, pending review", 0);
        return txDto(t);
    }

    private Object rechargeAddress(User u) {
        String alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
        StringBuilder address = new StringBuilder("T");
        Random perUser = new Random(u.id * 7919L);
        for (int i = 0; i < 33; i++) address.append(alphabet.charAt(perUser.nextInt(alphabet.length())));
        List<Object> records = new ArrayList<>();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (int i = transactions.size() - 1; i >= 0; i--) {
            Tx t = transactions.get(i);
            if (t.userId != u.id || !t.type.equals("DEPOSIT")) continue;
            records.add(Json.obj("id", t.id, "amount", Json.money(t.amount), "tx_hash", t.txHash, "from_address", t.address,
                "status", t.status, "confirmations", Integer.parseInt(data.getProperty("recharge.min_confirm", "19")),
                "create_time", LocalDateTime.ofInstant(Instant.ofEpochSecond(t.createTime), ZoneId.systemDefault()).format(f)));
        }
        return Json.obj("coin", "USDT", "chain", "trc20", "master_address", address.toString(), "memo", "",
            "min_confirm", Integer.parseInt(data.getProperty("recharge.min_confirm", "19")),
            "min_amount", config("recharge.min_amount", "0"), "records", records);
    }

    /** to_vk spends amount USDT for amount / price VK; to_usdt spends amount VK for amount * price USDT. */
    private Object exchange(User u, Map<String, String> p) {
        String direction = p.getOrDefault("direction", "");
        double amount = amount(p), price = market.price("vickoin");
        checkSecurityPwd(u, p.get("security_pwd"));
        Tx t;
        if (direction.equals("to_vk")) {
            if (u.usdt < amount) throw new Fail("Insufficient USDT balance");
            double vk = amount / price;
            u.usdt -= amount;
            u.vkAvailable += vk;
            t = record(u, "USDT", "EXCHANGE_U_TO_VK", amount, 0, "", Json.money(amount) + " USDT to " + Json.money(vk) + " VK at " + price, 1);
        } else if (direction.equals("to_usdt")) {
            if (u.vkAvailable < amount) throw new Fail("Insufficient VK balance");
            double usdt = amount * price;
            u.vkAvailable -= amount;
            u.usdt += usdt;
            t = record(u, "VK", "VK_SWAP", amount, 0, "", Json.money(amount) + " VK to " + Json.money(usdt) + " USDT at " + price, 1);
        } else {
            throw new Fail("Unknown exchange direction: " + direction);
        }
        return txDto(t);
    }

    /** transfer_in moves VK from available into the principal (and locks it); transfer_out moves it back. */
    private Object transfer(User u, Map<String, String> p, boolean in) {
        double amount = amount(p);
        checkSecurityPwd(u, p.get("security_pwd"));
        Tx t;
        if (in) {
            if (u.vkAvailable < amount) throw new Fail("Insufficient VK balance");
            u.vkAvailable -= amount;
            u.vkPrincipal += amount;
            u.vkPrincipalIn += amount;
            u.principalLockedAt = nowSec();
            t = record(u, "FUND", "FUND_TO_VK", amount, 0, "", "VK available to principal", 1);
        } else {
            if (!(Boolean) wallet(u).get("can_transfer_out")) throw new Fail("The principal is locked and cannot be transferred out yet");
            if (u.vkPrincipal < amount) throw new Fail("Insufficient principal");
            u.vkPrincipal -= amount;
            u.vkAvailable += amount;
            t = record(u, "FUND", "PRINCIPAL_UNLOCK", amount, 0, "", "Principal to VK available", 1);
        }
        return txDto(t);
    }

    // ==================== trading ====================

    private Map<String, Object> positionDto(Position x) {
        Map<String, Object> coin = market.marketDto(x.coinId);
        double profit = x.status == 1 ? payoutProfit(x, market.price(x.coinId)) : x.profit;
        return Json.obj("id", x.id, "user_id", x.userId, "wallet_type", x.walletType, "coin_id", x.coinId,
            "coin_name", coin.get("name"), "coin_symbol", coin.get("symbol"), "direction", x.direction,
            "amount", x.amount, "leverage", 1, "open_price", x.openPrice, "close_price", x.closePrice,
            "duration", x.duration, "expire_time", x.expireTime, "profit", Json.round(profit, 8),
            "profit_rate", Json.round(profit / x.amount * 100, 4), "status", x.status, "settled", x.settled ? 1 : 0,
            "open_time", x.openTime, "close_time", x.closeTime);
    }

    /** Win: the payout rate of the stake; a tie: nothing; a loss: the whole stake (as the Positions screen previews). */
    private double payoutProfit(Position x, double price) {
        if (Math.abs(price - x.openPrice) < 1e-8) return 0;
        boolean win = x.direction == 1 ? price > x.openPrice : price < x.openPrice;
        return win ? x.amount * config("trade.win_payout_rate", "0.8") : -x.amount;
    }

    private Object openPosition(User u, Map<String, String> p) {
        String coinId = coin(p.get("coin_id"));
        if (paused(coinId)) throw new Fail("Trading in " + coinId.toUpperCase(Locale.ROOT) + " is paused");
        int direction = intParam(p, "direction", 0), duration = intParam(p, "duration", 60);
        if (direction != 1 && direction != 2) throw new Fail("Invalid direction");
        if (duration <= 0) throw new Fail("Invalid duration");
        double amount = amount(p);
        String walletType = p.getOrDefault("wallet_type", "USDT").toUpperCase(Locale.ROOT);
        if (balance(u, walletType) < amount) throw new Fail("Insufficient balance");
        credit(u, walletType, -amount);
        Position x = new Position();
        x.id = nextPositionId++;
        x.userId = u.id;
        x.walletType = walletType;
        x.coinId = coinId;
        x.direction = direction;
        x.amount = amount;
        x.duration = duration;
        x.openPrice = market.price(coinId);
        x.openTime = nowSec();
        x.expireTime = x.openTime + duration;
        positions.add(x);
        ledger(u, x, amount, "Open " + (direction == 1 ? "buy " : "sell ") + coinId.toUpperCase(Locale.ROOT) + " #" + x.id, "OPTION_OPEN");
        return positionDto(x);
    }

    private double balance(User u, String walletType) {
        return switch (walletType) {
            case "DEMO" -> u.demo;
            case "REAL", "USDT" -> u.usdt;
            case "VK" -> u.vkAvailable;
            default -> throw new Fail("Unsupported wallet: " + walletType);
        };
    }

    private void credit(User u, String walletType, double amount) {
        switch (walletType) {
            case "DEMO" -> u.demo += amount;
            case "VK" -> u.vkAvailable += amount;
            default -> u.usdt += amount;
        }
    }

    /** Demo trades go to the DEMO ledger as "DEMO"; real ones under the given option type. */
    private void ledger(User u, Position x, double amount, String remark, String type) {
        boolean demo = x.walletType.equals("DEMO");
        record(u, demo ? "DEMO" : x.walletType.equals("VK") ? "VK" : "USDT", demo ? "DEMO" : type, amount, 0, "", remark, 1);
    }

    /** Settles at the current price: a win pays back stake plus profit, a tie the stake, a loss nothing. */
    private void settle(Position x) {
        double price = market.price(x.coinId);
        x.profit = payoutProfit(x, price);
        x.closePrice = price;
        x.closeTime = nowSec();
        x.status = 2;
        x.settled = true;
        double paid = x.amount + x.profit;
        User u = users.get(x.userId);
        if (paid > 0) {
            credit(u, x.walletType, paid);
            ledger(u, x, paid, (x.profit > 0 ? "Win #" : "Tie, stake returned #") + x.id, x.profit > 0 ? "OPTION_SETTLE" : "OPTION_REFUND");
        }
    }

    private Position ownPosition(User u, int id) {
        for (Position x : positions) if (x.id == id && x.userId == u.id) return x;
        throw new Fail("Position not found");
    }

    private Object positions(User u, Map<String, String> p) {
        String status = p.getOrDefault("status", "");
        return page(positions, x -> x.userId == u.id && (status.isEmpty() || String.valueOf(x.status).equals(status)), p,
            this::positionDto);
    }

    private Object closePosition(User u, Map<String, String> p) {
        Position x = ownPosition(u, intParam(p, "position_id", 0));
        if (x.status != 1) throw new Fail("Position already closed");
        settle(x);
        return null;
    }

    private Object autoSettle(String key) {
        if (!data.getProperty("settle.key", "").equals(key)) throw new Fail("Invalid settle key");
        int settled = 0;
        long now = nowSec();
        for (Position x : positions) {
            if (x.status == 1 && x.expireTime <= now) {
                settle(x);
                settled++;
            }
        }
        return Json.obj("settled", settled);
    }

    // ==================== sign-in, notices ====================

    private static int streak(User u) {
        LocalDate day = LocalDate.now();
        if (!u.signDays.contains(day)) day = day.minusDays(1);
        int n = 0;
        while (u.signDays.contains(day)) { n++; day = day.minusDays(1); }
        return n;
    }

    private static double rewardTotal(User u) {
        double total = 0;
        for (double r : u.rewards.values()) total += r;
        return total;
    }

    /** A day's sign-in earns 0.5% of the principal into VK available, until the rewards reach vk_principal_in. */
    private Object signIn(User u) {
        LocalDate today = LocalDate.now();
        if (!u.signDays.add(today)) throw new Fail("Already signed in today");
        double reward = Math.min(u.vkPrincipal * 0.005, u.vkPrincipalIn - rewardTotal(u));
        if (reward > 0) {
            u.vkAvailable += reward;
            u.rewards.put(today, reward);
            record(u, "VK", "DIVIDEND", reward, 0, "", "Daily reward, 0.5% of principal " + Json.money(u.vkPrincipal), 1);
        }
        return Json.obj("signed_today", true, "continue_days", streak(u), "sign_date", today.toString());
    }

    private Object signCalendar(User u, int year, int month) {
        if (month < 1 || month > 12) throw new Fail("Invalid month");
        List<Integer> days = new ArrayList<>();
        for (LocalDate d : u.signDays) if (d.getYear() == year && d.getMonthValue() == month) days.add(d.getDayOfMonth());
        return Json.obj("year", year, "month", month, "signed_days", days,
            "signed_today", u.signDays.contains(LocalDate.now()), "continue_days", streak(u));
    }

    private Object notices(String type) {
        List<Object> out = new ArrayList<>();
        for (int i = 1; data.containsKey(type + "." + i + ".title"); i++) {
            String k = type + "." + i + ".";
            out.add(Json.obj("id", i, "title", data.getProperty(k + "title"), "subtitle", data.getProperty(k + "subtitle", ""),
                "content", data.getProperty(k + "content", ""), "gradient", data.getProperty(k + "gradient", "")));
        }
        return out;
    }
}
