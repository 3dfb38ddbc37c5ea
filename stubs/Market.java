package stubs;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the price feed behind both servers: one simulated price process per symbol (a
 * random walk stepped once a second, with 1-minute candles back-filled for the history the kline
 * endpoint can ask for). The backend's market endpoints and the quote hub's ticks read the same
 * state, so both always agree.
 */
public final class Market {
    /** Minutes of history kept: 500 one-hour candles plus a day. */
    private static final int HISTORY_MINUTES = 500 * 60 + 24 * 60;
    private static final int DAY_MINUTES = 24 * 60;

    static final class Sym {
        final String id, symbol, name;
        final int decimals;
        /** Standard deviation of the log price over one minute. */
        final double sigma;
        double price, previous;
        long firstMinute;
        int n;
        double[] o = new double[HISTORY_MINUTES + 1024], h = o.clone(), l = o.clone(), c = o.clone(), v = o.clone();

        Sym(String id, String symbol, String name, int decimals, double sigma, double price) {
            this.id = id;
            this.symbol = symbol;
            this.name = name;
            this.decimals = decimals;
            this.sigma = sigma;
            this.price = price;
            this.previous = price;
        }

        double r(double d) { return Json.round(d, decimals); }

        void append(long minute, double open, double close, double high, double low, double volume) {
            if (n == o.length) {
                o = Arrays.copyOf(o, n * 2); h = Arrays.copyOf(h, n * 2); l = Arrays.copyOf(l, n * 2);
                c = Arrays.copyOf(c, n * 2); v = Arrays.copyOf(v, n * 2);
            }
            if (n == 0) firstMinute = minute;
            o[n] = open; c[n] = close; h[n] = high; l[n] = low; v[n] = volume;
            n++;
        }

        long lastMinute() { return firstMinute + n - 1; }

        /** Index of the candle at or before the given minute, clamped to the history. */
        int index(long minute) { return (int) Math.max(0, Math.min(n - 1, minute - firstMinute)); }
    }

    private final Map<String, Sym> syms = new LinkedHashMap<>();
    private final Random random = new Random();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-market");
        t.setDaemon(true);
        return t;
    });

    public Market() {
        add("EURUSD", "EUR/USD", 5, 1.2e-4, 1.0842);
        add("GBPUSD", "GBP/USD", 5, 1.3e-4, 1.2715);
        add("USDJPY", "USD/JPY", 3, 1.2e-4, 151.32);
        add("AUDUSD", "AUD/USD", 5, 1.4e-4, 0.6583);
        add("USDCHF", "USD/CHF", 5, 1.2e-4, 0.8841);
        add("USDCAD", "USD/CAD", 5, 1.0e-4, 1.3627);
        add("NZDUSD", "NZD/USD", 5, 1.5e-4, 0.6071);
        add("EURGBP", "EUR/GBP", 5, 0.9e-4, 0.8527);
        add("EURJPY", "EUR/JPY", 3, 1.4e-4, 164.05);
        add("XAUUSD", "Gold/USD", 2, 2.0e-4, 2351.40);
        add("XAGUSD", "Silver/USD", 3, 3.0e-4, 29.512);
        add("USDCNH", "USD/CNH", 4, 0.6e-4, 7.2431);
        syms.put("vickoin", new Sym("vickoin", "VK", "VK Coin", 4, 1.0e-3, 0.5200));
        long now = minuteNow();
        for (Sym s : syms.values()) backfill(s, now);
        clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    private void add(String symbol, String name, int decimals, double sigma, double price) {
        syms.put(symbol.toLowerCase(), new Sym(symbol.toLowerCase(), symbol, name, decimals, sigma, price));
    }

    private static long minuteNow() { return System.currentTimeMillis() / 60_000; }

    /** Fills the past minutes with candles of six 10-second steps each, scaled to end at the starting price. */
    private void backfill(Sym s, long now) {
        double p = s.price, step = s.sigma / Math.sqrt(6);
        for (long m = now - HISTORY_MINUTES; m < now; m++) {
            double open = p, high = p, low = p;
            for (int i = 0; i < 6; i++) {
                p *= Math.exp(step * random.nextGaussian());
                high = Math.max(high, p);
                low = Math.min(low, p);
            }
            s.append(m, open, p, high, low, volume());
        }
        double scale = s.price / p;
        for (int i = 0; i < s.n; i++) { s.o[i] *= scale; s.h[i] *= scale; s.l[i] *= scale; s.c[i] *= scale; }
        s.append(now, s.price, s.price, s.price, s.price, 0);
    }

    private double volume() { return Math.round(50 + random.nextDouble() * 450); }

    /** One second of the process for every symbol. */
    synchronized void tick() {
        long now = minuteNow();
        for (Sym s : syms.values()) {
            s.previous = s.price;
            s.price *= Math.exp(s.sigma / Math.sqrt(60) * random.nextGaussian());
            record(s, now);
        }
    }

    private void record(Sym s, long now) {
        while (s.lastMinute() < now) {
            double last = s.c[s.n - 1];
            s.append(s.lastMinute() + 1, last, last, last, last, 0);
        }
        int i = s.n - 1;
        s.c[i] = s.price;
        s.h[i] = Math.max(s.h[i], s.price);
        s.l[i] = Math.min(s.l[i], s.price);
        s.v[i] += Math.round(random.nextDouble() * 10);
    }

    private Sym sym(String id) { return id == null ? null : syms.get(id.toLowerCase()); }

    public synchronized boolean has(String id) { return sym(id) != null; }

    public synchronized List<String> ids() { return new ArrayList<>(syms.keySet()); }

    /** The current price rounded to the symbol's decimals, or 0 for an unknown id. */
    public synchronized double price(String id) {
        Sym s = sym(id);
        return s == null ? 0 : s.r(s.price);
    }

    /** Moves the process to a price (the walk goes on from there), e.g. to decide a test trade. */
    public synchronized void setPrice(String id, double price) {
        Sym s = sym(id);
        s.previous = s.price;
        s.price = price;
        record(s, minuteNow());
    }

    /** Percent change against the price 24 hours ago. */
    public synchronized double change24h(String id) {
        Sym s = sym(id);
        double then = s.c[s.index(minuteNow() - DAY_MINUTES)];
        return Json.round((s.price - then) / then * 100, 4);
    }

    /** MarketDto of one symbol. */
    synchronized Map<String, Object> marketDto(String id) {
        Sym s = sym(id);
        double vol = 0;
        for (int i = s.index(minuteNow() - DAY_MINUTES + 1); i < s.n; i++) vol += s.v[i];
        return Json.obj("coin_id", s.id, "symbol", s.symbol, "name", s.name, "image", "",
            "current_price", s.r(s.price), "market_cap", Math.round(vol * s.price * 1000),
            "total_volume", Math.round(vol), "price_change_percentage_24h", change24h(id));
    }

    /**
     * Candles of stepMinutes each (aligned to the epoch), oldest first, the last one still
     * forming; times in seconds.
     */
    synchronized List<Map<String, Object>> klines(String id, int stepMinutes, int limit) {
        Sym s = sym(id);
        long now = minuteNow();
        long bucket = now - Math.floorMod(now, stepMinutes);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int k = limit - 1; k >= 0; k--) {
            long from = bucket - (long) k * stepMinutes;
            if (from + stepMinutes - 1 < s.firstMinute) continue;
            int a = s.index(from), b = s.index(from + stepMinutes - 1);
            double high = s.h[a], low = s.l[a], vol = 0;
            for (int i = a; i <= b; i++) {
                high = Math.max(high, s.h[i]);
                low = Math.min(low, s.l[i]);
                vol += s.v[i];
            }
            out.add(Json.obj("time", from * 60, "open", s.r(s.o[a]), "high", s.r(high), "low", s.r(low),
                "close", s.r(s.c[b]), "volume", vol));
        }
        return out;
    }

    /** The last 24 hours as one closing price per 15 minutes, times in seconds. */
    synchronized List<Map<String, Object>> history(String id) {
        Sym s = sym(id);
        List<Map<String, Object>> out = new ArrayList<>();
        long now = minuteNow();
        for (long m = now - DAY_MINUTES + 15; m <= now; m += 15) {
            out.add(Json.obj("time", m * 60, "price", s.r(s.c[s.index(m)])));
        }
        return out;
    }

    /** The ReceiveTick argument the hub pushes for a symbol. */
    synchronized Map<String, Object> tickDto(String id) {
        Sym s = sym(id);
        int from = s.index(minuteNow() - DAY_MINUTES + 1);
        double high = s.price, low = s.price;
        for (int i = from; i < s.n; i++) {
            high = Math.max(high, s.h[i]);
            low = Math.min(low, s.l[i]);
        }
        double half = 5 * Math.pow(10, -s.decimals);
        double mid = s.r(s.price), before = s.r(s.previous);
        return Json.obj("symbol", s.id.toUpperCase(), "mid", mid, "bid", s.r(mid - half), "ask", s.r(mid + half),
            "dayDiffPercent", change24h(id), "high", s.r(high), "low", s.r(low),
            "direction", mid > before ? "UP" : mid < before ? "DOWN" : "FLAT",
            "timestamp", Instant.now().toString());
    }

    public void stop() { clock.shutdownNow(); }
}
