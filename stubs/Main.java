package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stands in for the two servers the app talks to, started together on localhost: the REST
 * backend ({@link Backend}) and the SignalR quote hub ({@link QuoteHub}), sharing one
 * {@link Market}. Usage: {@code java -cp target/stubs stubs.Main [backendPort] [hubPort]} (defaults
 * 8080 8081; 0 picks a free port). Prints the system properties that point the app at them.
 */
public final class Main {
    public final Market market;
    public final Backend backend;
    public final QuoteHub hub;
    public final int backendPort, hubPort;

    private Main(int backendPort, int hubPort) throws IOException {
        market = new Market();
        backend = new Backend(market, loadData());
        hub = new QuoteHub(market);
        this.backendPort = backend.start(backendPort);
        this.hubPort = hub.start(hubPort);
        backend.hubWsUrl = wsUrl();
    }

    /** Starts both stand-ins; port 0 picks a free port. */
    public static Main start(int backendPort, int hubPort) throws IOException {
        return new Main(backendPort, hubPort);
    }

    /** Value for dravidex.backend.url (ends with '/'). */
    public String backendUrl() { return "http://127.0.0.1:" + backendPort + "/"; }

    /** Value for dravidex.quote.negotiate.url (the app appends ?negotiateVersion=1). */
    public String negotiateUrl() { return "http://127.0.0.1:" + hubPort + "/hubs/tick/negotiate"; }

    /** Value for dravidex.quote.ws.url (the app appends ?id=token). */
    public String wsUrl() { return "ws://127.0.0.1:" + hubPort + "/hubs/tick"; }

    /** stubs/data.properties from the class path, else from the working directory. */
    static Properties loadData() throws IOException {
        Properties p = new Properties();
        InputStream in = Main.class.getResourceAsStream("/stubs/data.properties");
        if (in == null) in = Files.newInputStream(Path.of("stubs", "data.properties"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        Main m = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Backend stand-in:   " + m.backendUrl());
        System.out.println("Quote hub stand-in: " + m.negotiateUrl());
        System.out.println("Run the app with:");
        System.out.println("  -Ddravidex.backend.url=" + m.backendUrl());
        System.out.println("  -Ddravidex.quote.negotiate.url=" + m.negotiateUrl());
        System.out.println("  -Ddravidex.quote.ws.url=" + m.wsUrl());
        System.out.println("Ctrl+C stops both.");
        Thread.currentThread().join();
    }
}
