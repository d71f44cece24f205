/*
 * Stand-in for the Transpriem log service and its token provider, which can't be had here.
 * It is not the real service: one small server on loopback, for running the library against.
 *
 * Start: java stubs/TranspriemServer.java [properties file]
 * (default src/main/resources/transpriem-logger.properties). Port and paths come from
 * TOKENS_PROVIDER_URL and TRANSPRIEM_LOGGER_URL, the accepted user and password from
 * TOKENS_USER_NAME and TOKENS_PASSWORD.
 *
 * GET  <tokens path><entity>: Basic challenge (401) without credentials, 401 with wrong ones,
 *      {"type":"Bearer","token":"<new random token>"} with the right ones.
 * PUT  <log path>: with "Authorization: Bearer <an issued token>" prints the JSON event on one
 *      line of stdout and answers 200; otherwise 401.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TranspriemServer {

    private static final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "src/main/resources/transpriem-logger.properties")) {
            settings.load(in);
        }
        URL tokensUrl = new URL(settings.getProperty("TOKENS_PROVIDER_URL"));
        String logPath = new URL(settings.getProperty("TRANSPRIEM_LOGGER_URL")).getPath();
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (settings.getProperty("TOKENS_USER_NAME") + ":" + settings.getProperty("TOKENS_PASSWORD"))
                        .getBytes(StandardCharsets.UTF_8));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tokensUrl.getPort()), 0);
        server.createContext(tokensUrl.getPath(), exchange -> {
            String entity = exchange.getRequestURI().getPath().substring(tokensUrl.getPath().length());
            if (!"GET".equals(exchange.getRequestMethod()) || entity.isEmpty()) {
                answer(exchange, 404, "");
            } else if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"transpriem\"");
                answer(exchange, 401, "");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                issuedTokens.add(token);
                System.out.println("token issued for " + entity);
                answer(exchange, 200, "{\"type\":\"Bearer\",\"token\":\"" + token + "\"}");
            }
        });
        server.createContext(logPath, exchange -> {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!"PUT".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "");
            } else if (!authorization.startsWith("Bearer ") || !issuedTokens.contains(authorization.substring(7))) {
                answer(exchange, 401, "");
            } else {
                String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("log event: " + event.replaceAll("\\s*\\R\\s*", " ").trim());
                answer(exchange, 200, "");
            }
        });
        server.start();
        System.out.println("Transpriem stand-in listening on " + server.getAddress());
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
