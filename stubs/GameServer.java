// A stand-in for the game server, which is not part of this code: it takes the bids that
// api.GAMESS posts (POST /bid, JSON) on loopback and answers them the way GameResultResponse
// reads them. Run with: java stubs/GameServer.java [port], 8080 by default.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/bid", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " /bid " + body);
            byte[] answer = answer(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("game-server stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Takes the bids when the token and user are there and picks and amounts are numbers in pairs. */
    static String answer(String body) {
        if (field(body, "token").isEmpty() || field(body, "username").isEmpty()) {
            return reply(false, "Token and user are required");
        }
        String[] amounts = field(body, "amount").split(",");
        String[] picks = field(body, "jodi").split(",");
        if (amounts.length != picks.length) {
            return reply(false, amounts.length + " amounts for " + picks.length + " picks");
        }
        long total = 0;
        for (int i = 0; i < amounts.length; i++) {
            if (!amounts[i].matches("\\d{1,9}") || !picks[i].matches("\\d+")) {
                return reply(false, "Not a number in bid " + (i + 1));
            }
            total += Long.parseLong(amounts[i]);
        }
        return reply(true, picks.length + " bids for " + total + " points taken");
    }

    /** The string value of a top-level JSON field, or "" when it is missing. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static String reply(boolean status, String message) {
        return "{\"status\":" + status + ",\"message\":\"" + message + "\"}";
    }
}
