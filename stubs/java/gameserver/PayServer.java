/*
 * Stand-in for the game's pay server, reached at the callbackUrl the game hands to doSdkPay; the
 * real one can't be had here. A small HTTP server on the loopback address that keeps one coin
 * balance: getblance=1 answers {"ret":0,"isneed":balance-amt}; getblance=0 is a paid order, whose
 * amt is taken off the balance and whose parameters are kept. A request without a numeric amt, or
 * with another getblance, answers ret 1.
 * Start it alone: java -cp target/classes gameserver.PayServer [port] [balance]; it prints its URL.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayServer {
    private final HttpServer server;
    private final List<Map<String, String>> orders = new ArrayList<>();
    private double balance;

    public PayServer(int port, double balance) throws IOException {
        this.balance = balance;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pay", this::handle);
        server.start();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/pay";
    }

    public synchronized double balance() {
        return balance;
    }

    /** The parameters of each paid order (getblance=0), oldest first. */
    public synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
        System.out.println("pay server: " + query + " -> " + new String(body, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(Map<String, String> query) {
        double amt;
        try {
            amt = Double.parseDouble(query.get("amt"));
        } catch (RuntimeException e) {
            return "{\"ret\":1,\"msg\":\"amt is not a number\"}";
        }
        if ("1".equals(query.get("getblance"))) {
            return "{\"ret\":0,\"isneed\":" + (balance - amt) + "}";
        }
        if ("0".equals(query.get("getblance"))) {
            balance -= amt;
            orders.add(query);
            return "{\"ret\":0,\"balance\":" + balance + "}";
        }
        return "{\"ret\":1,\"msg\":\"getblance must be 0 or 1\"}";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        double balance = args.length > 1 ? Double.parseDouble(args[1]) : 100;
        PayServer server = new PayServer(port, balance);
        System.out.println("pay server at " + server.url() + " with balance " + balance);
    }
}
