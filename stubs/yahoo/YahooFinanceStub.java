// Stand-in for Yahoo's finance API, written for this project (Yahoo can't be reached here): it serves the quote and chart calls the app's APIController makes.
//
// Every number is computed from a rates file (date,currency,per_usd) and the request; nothing is canned.
//   java stubs/yahoo/YahooFinanceStub.java [port]      (run from the project root; default port 8765)
//   HttpServer s = YahooFinanceStub.start(0);          (in-process; port 0 = any free port, daemon threads)
// Rates come from "stubs/yahoo/rates.csv" (relative path).
//   GET /v7/finance/quote?symbols=USDCNY=X,EURUSD=X
//   GET /v8/finance/chart/USDCNY=X?range=3mo&interval=1d
// Plain JDK, Java 8 syntax.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class YahooFinanceStub {

    static final long DAY = 86400L;
    static final List<String> RANGES = Arrays.asList(
            "1d", "5d", "1mo", "3mo", "6mo", "1y", "2y", "5y", "10y", "ytd", "max");
    /**
     * Only these intervals are accepted, whereas Yahoo's chart API also takes minute and hour
     * intervals such as 1m, 5m and 60m; any other value gets the chart error body below.
     */
    static final List<String> INTERVALS = Arrays.asList(
            "30m", "90m", "1d", "5d", "1wk", "1mo", "3mo");

    /** per_usd series by currency code: epoch second of the date (00:00 UTC) to units per 1 USD. */
    private final Map<String, TreeMap<Long, Double>> series = new HashMap<String, TreeMap<Long, Double>>();
    private final TreeSet<Long> dates = new TreeSet<Long>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8765;
        HttpServer server = start(port);
        System.out.println("YahooFinanceStub listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        new CountDownLatch(1).await(); // all server threads are daemons, so keep main alive
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port); its threads are all daemon threads. */
    public static HttpServer start(int port) throws IOException {
        final YahooFinanceStub stub = new YahooFinanceStub("stubs/yahoo/rates.csv");
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "yahoo-stub-worker");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                stub.handle(ex);
            }
        });
        // The dispatcher thread inherits daemon status from the thread that calls start().
        Thread starter = new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        }, "yahoo-stub-starter");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    YahooFinanceStub(String ratesPath) throws IOException {
        BufferedReader in = Files.newBufferedReader(Paths.get(ratesPath), StandardCharsets.UTF_8);
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split(",");
                if (f.length < 3 || f[0].startsWith("date")) continue;
                long t = LocalDate.parse(f[0].trim()).toEpochDay() * DAY;
                String code = f[1].trim().toUpperCase(Locale.ROOT);
                TreeMap<Long, Double> s = series.get(code);
                if (s == null) series.put(code, s = new TreeMap<Long, Double>());
                s.put(t, Double.parseDouble(f[2].trim()));
                dates.add(t);
            }
        } finally {
            in.close();
        }
        if (dates.isEmpty()) throw new IOException("no rates in " + ratesPath);
    }

    // ---------------------------------------------------------------- data

    /** Units of code per 1 USD at epoch second t, linear between dated rows, flat beyond the ends. */
    double perUsd(String code, long t) {
        TreeMap<Long, Double> s = series.get(code);
        Map.Entry<Long, Double> lo = s.floorEntry(t), hi = s.ceilingEntry(t);
        if (lo == null) return hi.getValue();
        if (hi == null || lo.getKey().equals(hi.getKey())) return lo.getValue();
        // Prices between dated rows follow a straight line, so intraday chart points are smooth
        // and show no market movement, unlike Yahoo's, which come from actual quotes.
        double f = (double) (t - lo.getKey()) / (hi.getKey() - lo.getKey());
        return lo.getValue() + (hi.getValue() - lo.getValue()) * f;
    }

    /** Units of TO per 1 FROM. */
    double cross(String[] pair, long t) {
        return perUsd(pair[1], t) / perUsd(pair[0], t);
    }

    /** "USDCNY=X" to {"USD","CNY"}, or null when the form is wrong or a code is not in the file. */
    String[] pair(String symbol) {
        String s = symbol.trim().toUpperCase(Locale.ROOT);
        if (!s.matches("[A-Z]{6}=X")) return null;
        String[] p = {s.substring(0, 3), s.substring(3, 6)};
        return series.containsKey(p[0]) && series.containsKey(p[1]) ? p : null;
    }

    long newest() {
        return dates.last();
    }

    long previous() {
        Long p = dates.lower(dates.last());
        return p == null ? dates.last() : p;
    }

    // ---------------------------------------------------------------- http

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/v7/finance/quote")) {
                body = quote(query.get("symbols"));
            } else if (path.startsWith("/v8/finance/chart/") && path.length() > "/v8/finance/chart/".length()) {
                body = chart(decode(path.substring("/v8/finance/chart/".length())), query.get("range"), query.get("interval"));
            } else {
                status = 404;
                body = "";
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"error\":" + str(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    String quote(String symbols) {
        long tp = newest(), tq = previous();
        StringBuilder sb = new StringBuilder("{\"quoteResponse\":{\"result\":[");
        boolean first = true;
        for (String sym : symbols == null ? new String[0] : symbols.split(",")) {
            String[] p = pair(sym);
            if (p == null) continue;
            double price = cross(p, tp), prev = cross(p, tq);
            if (!first) sb.append(',');
            first = false;
            // Each quote holds only these four fields, whereas Yahoo's quote response carries many
            // more per symbol, such as names, exchange and market times.
            sb.append("{\"symbol\":").append(str(p[0] + p[1] + "=X"))
                    .append(",\"regularMarketPrice\":").append(num(price, 12))
                    .append(",\"regularMarketChange\":").append(num(price - prev, 12))
                    .append(",\"regularMarketChangePercent\":").append(num((price - prev) / prev * 100, 12))
                    .append('}');
        }
        return sb.append("],\"error\":null}}").toString();
    }

    String chart(String symbol, String range, String interval) {
        String[] p = pair(symbol);
        if (p == null) return chartError("No data found, symbol may be delisted");
        if (!RANGES.contains(range)) return chartError("Invalid input - range=" + range + " is not supported. Valid ranges: " + RANGES);
        if (!INTERVALS.contains(interval)) return chartError("Invalid input - interval=" + interval + " is not supported. Valid intervals: " + INTERVALS);

        long end = newest(), firstDate = dates.first();
        LocalDate endD = LocalDate.ofEpochDay(end / DAY);
        LocalDate startD;
        if (range.equals("1d")) startD = endD.minusDays(1);
        else if (range.equals("5d")) startD = endD.minusDays(5);
        else if (range.equals("ytd")) startD = LocalDate.of(endD.getYear(), 1, 1);
        else if (range.equals("max")) startD = LocalDate.ofEpochDay(firstDate / DAY);
        else if (range.endsWith("mo")) startD = endD.minusMonths(Long.parseLong(range.substring(0, range.length() - 2)));
        else startD = endD.minusYears(Long.parseLong(range.substring(0, range.length() - 1)));
        long start = Math.max(startD.toEpochDay() * DAY, firstDate);

        List<Long> ts = new ArrayList<Long>();
        if (interval.equals("1mo") || interval.equals("3mo")) {
            long months = interval.equals("1mo") ? 1 : 3;
            for (long k = 0; ; k++) {
                long t = endD.minusMonths(k * months).toEpochDay() * DAY;
                if (t < start) break;
                ts.add(t);
            }
        } else {
            long step = seconds(interval);
            for (long t = end; t >= start; t -= step) ts.add(t);
        }
        Collections.reverse(ts);

        Long prevDate = dates.floor(ts.get(0));
        double chartPrev = cross(p, prevDate == null ? ts.get(0) : prevDate);
        StringBuilder sb = new StringBuilder("{\"chart\":{\"result\":[{\"meta\":{");
        sb.append("\"currency\":").append(str(p[1]))
                .append(",\"symbol\":").append(str(p[0] + p[1] + "=X"))
                .append(",\"exchangeName\":\"CCY\",\"instrumentType\":\"CURRENCY\"")
                .append(",\"firstTradeDate\":").append(firstDate)
                .append(",\"gmtoffset\":0,\"timezone\":\"GMT\",\"exchangeTimezoneName\":\"GMT\"")
                .append(",\"chartPreviousClose\":").append(num(chartPrev, 12))
                .append(",\"dataGranularity\":").append(str(interval))
                .append(",\"validRanges\":[");
        for (int i = 0; i < RANGES.size(); i++) sb.append(i == 0 ? "" : ",").append(str(RANGES.get(i)));
        sb.append("]},\"timestamp\":[");
        for (int i = 0; i < ts.size(); i++) sb.append(i == 0 ? "" : ",").append(ts.get(i));
        // Only closing prices are given, whereas Yahoo's quote indicators also hold open, high,
        // low and volume arrays.
        sb.append("],\"indicators\":{\"quote\":[{\"close\":[");
        for (int i = 0; i < ts.size(); i++) sb.append(i == 0 ? "" : ",").append(num(cross(p, ts.get(i)), 6));
        return sb.append("]}]}}],\"error\":null}}").toString();
    }

    static String chartError(String text) {
        // Here the error is a bare string, the result an empty array and the status 200, whereas
        // Yahoo answers with an error object holding a code and a description, a null result and
        // an error status.
        return "{\"chart\":{\"result\":[],\"error\":" + str(text) + "}}";
    }

    static long seconds(String interval) {
        if (interval.equals("1wk")) return 7 * DAY;
        long n = Long.parseLong(interval.replaceAll("[a-z]", ""));
        return interval.endsWith("m") ? n * 60 : n * DAY;
    }

    // ---------------------------------------------------------------- text helpers

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A number rounded to the given significant digits, plain notation, locale-independent. */
    static String num(double d, int digits) {
        String s = new BigDecimal(d).round(new MathContext(digits)).stripTrailingZeros().toPlainString();
        return s.indexOf('.') < 0 ? String.format(Locale.ROOT, "%s.0", s) : s;
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
