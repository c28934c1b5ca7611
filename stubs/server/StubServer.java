package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Stand-in for the two servers that the app calls, for tries and tests on this machine: the login
 * service (SendSms, GetPublicKey, Login) and the error reports (SaveErrorApp). It is a sign-in
 * stand-in, not the real service: a good code logs in with status 0 (free), never 1 (paid).
 *
 * Start: java stubs/server/StubServer.java [port], then point the app at it with the system
 * property server=http://localhost:port.
 */
public class StubServer {

    public final HttpServer http;
    public final KeyPair keys;
    /** The last code sent to each mobile; it is printed, as an SMS gateway would deliver it. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Every error report received. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final SecureRandom random = new SecureRandom();

    public StubServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/fa/crm/SendSms", exchange -> {
            String mobile = form(exchange).getOrDefault("mobile", "");
            if (!mobile.matches("\\+?[0-9]{6,15}")) {
                reply(exchange, "text/plain", "The mobile number is not valid");
                return;
            }
            String code = String.format("%05d", random.nextInt(100000));
            codes.put(mobile, code);
            System.out.println("SMS to " + mobile + ": your code is " + code);
            reply(exchange, "text/plain", "true");
        });
        http.createContext("/api/fa/user/GetPublicKey", exchange -> {
            RSAPublicKey key = (RSAPublicKey) keys.getPublic();
            // an XML key, sent as a JSON string
            reply(exchange, "application/json", "\"<RSAKeyValue><Modulus>" + base64(key.getModulus())
                    + "</Modulus><Exponent>" + base64(key.getPublicExponent()) + "</Exponent></RSAKeyValue>\"");
        });
        http.createContext("/api/fa/crm/Login", exchange -> {
            Map<String, String> form = form(exchange);
            String mobile = form.getOrDefault("mobile", "");
            // random\mobile\code\deviceId
            String[] fields = decrypt(form.getOrDefault("value", "")).split("\\\\");
            String code = codes.get(mobile);
            if (fields.length == 4 && fields[1].equals(mobile) && fields[2].equals(code)) {
                codes.remove(mobile);
                reply(exchange, "application/json", "{\"status\":0,\"token\":\"" + UUID.randomUUID() + "\",\"message\":\"\"}");
            } else {
                reply(exchange, "application/json", "{\"status\":2,\"token\":null,\"message\":\"The code is not right\"}");
            }
        });
        http.createContext("/api/fa/app/SaveErrorApp/", exchange -> {
            String report = form(exchange).getOrDefault("error", "");
            reports.add(report);
            System.out.println("Error report " + exchange.getRequestURI().getPath() + ":\n" + report);
            reply(exchange, "text/plain", "true");
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String base64(BigInteger number) {
        return Base64.getEncoder().encodeToString(number.toByteArray());
    }

    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://localhost:" + server.port());
    }
}
