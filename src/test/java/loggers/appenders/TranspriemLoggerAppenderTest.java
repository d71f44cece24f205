/*
 * Tests the logback appender, the token manager and the logger against one in-process HTTP server
 * that stands in for both the token provider and the log service. The server records every request
 * as method and path, Authorization header and body, and answers from two fields that each test
 * may change after the per-test reset. The helpers attach the appender to a fresh logback context
 * and read back the last recorded PUT, so assertions inspect exactly what went over the wire.
 */
package loggers.appenders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.Appender;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import implementations.TokenProviderManager;
import implementations.TranspriemLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import models.Credentials;
import models.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Testes dos jobs contra um servidor HTTP de teste na porta do transpriem-logger.properties de teste.
 */
class TranspriemLoggerAppenderTest {

    private static final String BASIC = "Basic " + Base64.getEncoder()
            .encodeToString("test-user:test-password".getBytes(StandardCharsets.UTF_8));

    private static HttpServer server;
    /**
     * Handler threads append while the test thread reads, hence a concurrent list; the two
     * volatile fields are written by the test and read by those threads.
     */
    private static final List<String[]> requests = new CopyOnWriteArrayList<>();
    private static volatile String tokenBody;
    private static volatile String acceptedBasic;

    @BeforeAll
    static void startServer() throws Exception {
        // Binds loopback only; a backlog of 0 lets the JDK pick its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18085), 0);
        server.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            requests.add(new String[] {exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), authorization,
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] body = tokenBody.getBytes(StandardCharsets.UTF_8);
            // Only token paths are guarded; any other request, including the PUT of a log event,
            // gets 200 with the token body as a harmless reply.
            if (exchange.getRequestURI().getPath().startsWith("/tokens/") && !acceptedBasic.equals(authorization)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                // Sends the Basic challenge with no body (-1), which an Apache client using a
                // CredentialsProvider needs before it resends with credentials.
                exchange.sendResponseHeaders(401, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void reset() {
        requests.clear();
        // Restores the right credentials and a valid JSON token before each test, since some tests
        // break one of them on purpose.
        acceptedBasic = BASIC;
        tokenBody = "{\"type\":\"Bearer\",\"token\":\"t0k3n\"}";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ch.qos.logback.classic.Logger loggerWithAppender() {
        LoggerContext context = new LoggerContext();
        TranspriemLoggerAppender appender = new TranspriemLoggerAppender();
        appender.setContext(context);
        appender.start();
        ch.qos.logback.classic.Logger logger = context.getLogger("orders");
        logger.addAppender((Appender) appender);
        return logger;
    }

    private static Map<?, ?> lastEvent(String authorization) throws Exception {
        // Relies on the appender finishing its HTTP calls before the log call returns; otherwise
        // the last request could still be the token GET.
        String[] put = requests.get(requests.size() - 1);
        assertEquals("PUT /logs", put[0]);
        assertEquals(authorization, put[1]);
        return new ObjectMapper().readValue(put[2], Map.class);
    }

    @Test
    void sendsEachLogEventWithTokenAndLevelRule() throws Exception {
        ch.qos.logback.classic.Logger logger = loggerWithAppender();

        // The euro sign checks that the body survives UTF-8 encoding, since the server decodes it
        // as UTF-8 before the map comparison.
        logger.warn("order {} failed: 50 \u20ac", 42);
        // Uses anyMatch because an unauthenticated first attempt, answered by the 401 challenge,
        // is also recorded.
        assertTrue(requests.stream().anyMatch(r -> r[0].equals("GET /tokens/test-entity") && BASIC.equals(r[1])));
        // WARN is expected to arrive as log_type INFO while ERROR keeps its name.
        assertEquals(Map.of("logger_type", "services", "log_type", "INFO", "module", "orders", "data", "order 42 failed: 50 \u20ac"),
                lastEvent("Bearer t0k3n"));

        logger.error("payment refused");
        assertEquals("ERROR", lastEvent("Bearer t0k3n").get("log_type"));
    }

    @Test
    void getsTokenWithGivenCredentials() throws Exception {
        TokenProviderManager manager = new TokenProviderManager();
        Logger logger = new Logger("test-entity", "http://localhost:18085/logs");

        assertEquals("Bearer t0k3n", manager.getToken(logger, new Credentials("test-user", "test-password")).toString());
        // A wrong password gets 401 from the server, and the manager must return null rather than
        // throw.
        assertNull(manager.getToken(logger, new Credentials("test-user", "wrong")));

        tokenBody = "<html>not json</html>";
        assertNull(manager.getToken(logger, new Credentials("test-user", "test-password")));
    }

    @Test
    void getsTokenWithDefaultCredentials() throws Exception {
        Logger logger = new Logger("test-entity", "http://localhost:18085/logs");

        assertEquals("Bearer t0k3n", new TokenProviderManager().getTokenWithDefaultCredentials(logger).toString());
    }

    @Test
    void sendsEventWithoutAuthorizationWhenProviderRefuses() throws Exception {
        // No request can send "none", so every token request is refused.
        acceptedBasic = "none";

        loggerWithAppender().info("no token");
        assertEquals("no token", lastEvent(null).get("data"));
    }

    @Test
    void printsErrorAndReturnsWhenLogServiceIsDown() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port that most likely has no listener, so
        // the PUT fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LoggerContext context = new LoggerContext();
        LoggingEvent event = new LoggingEvent("test", context.getLogger("orders"), Level.INFO, "lost", null, null);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Swaps stderr to capture the error line, restoring it in finally so later tests still
        // print.
        System.setErr(new PrintStream(err, true));
        try {
            new TranspriemLogger(new Logger("test-entity", "http://localhost:" + closedPort + "/logs")).addLog(event);
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString().contains("Error: Transpriem logger error adding log"));
    }
}
