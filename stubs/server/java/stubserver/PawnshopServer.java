/*
 * Stand-in for the pawnshop server and its key server (shared/PROTOCOL.md), which can't be had
 * here. It listens on the loopback address only and serves the pawnshops, members and tickets of
 * a data file (plain ticket JSON, read again on every request, so an edited ticket gets a new
 * hash). It registers devices and issues tokens, adds members (100 unknown, 101 already added),
 * lists, pages and updates tickets, clears a device's members, gives each member an RSA key pair
 * and encrypts every ticket it sends with it. Start: see README.md.
 *
 * Data file: {"tags": [...], "pawnshops": [{"id_client": C, "members": [{"id_member": M,
 *             "tickets": [{"id_ticket": T, "ticket": {...PROTOCOL.md's ticket JSON...}}]}]}]}
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PawnshopServer {

    private final Path mDataFile;
    private final HttpServer mHttpServer;
    private final SecureRandom mRandom = new SecureRandom();
    /** token -> id_google */
    private final Map<String, String> mTokens = new HashMap<>();
    /** id_google -> id_device sent at its last registration */
    private final Map<String, String> mDevices = new HashMap<>();
    /** id_google -> members added with its tokens */
    private final Map<String, Set<String>> mMembers = new HashMap<>();
    /** id_member -> RSA key pair */
    private final Map<String, KeyPair> mKeys = new HashMap<>();

    public PawnshopServer(Path dataFile, int port) throws IOException {
        mDataFile = dataFile;
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.start();
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    /** The id_device that the device of this Google id sent at its last registration. */
    public synchronized String getDeviceId(String googleId) {
        return mDevices.get(googleId);
    }

    /** Gives the member a new key pair, as when the pawnshop renews its keys. */
    public synchronized void renewKey(String memberId) throws Exception {
        mKeys.put(memberId, newKeyPair());
    }

    /** Adds a member to a device on the server's side, as another device or the pawnshop would. */
    public synchronized void addMember(String googleId, String memberId) {
        mMembers.computeIfAbsent(googleId, g -> new LinkedHashSet<>()).add(memberId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            String query = "POST".equals(exchange.getRequestMethod())
                    ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            body = answer(exchange.getRequestURI().getPath(), parse(query)).toString();
        } catch (Exception e) {
            body = error("500", String.valueOf(e)).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, List<String>> params) throws Exception {
        if (path.endsWith("/members/register")) {
            String googleId = first(params, "id_google");
            String token = UUID.randomUUID().toString();
            mTokens.put(token, googleId);
            mDevices.put(googleId, first(params, "id_device"));
            return success(new JSONObject().put("token", token));
        }
        String googleId = mTokens.get(first(params, "token"));
        if (googleId == null) {
            return error("104", "Срок действия токена истек");
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(mDataFile), StandardCharsets.UTF_8));
        Set<String> members = mMembers.computeIfAbsent(googleId, g -> new LinkedHashSet<>());

        if (path.endsWith("/members/add")) {
            String memberId = first(params, "id_member");
            if (findMember(data, memberId) == null) return error("100", "Неверный ИД");
            if (!members.add(memberId)) return error("101", "ИД уже добавлен");
            return success(new JSONObject());
        }
        if (path.endsWith("/members/update")) {
            JSONArray clients = new JSONArray();
            for (String memberId : members) {
                clients.put(new JSONObject().put("id_member", memberId).put("id_client", findMember(data, memberId).getString("id_client")));
            }
            return success(new JSONObject().put("clients", clients).put("tags", data.optJSONArray("tags") == null ? new JSONArray() : data.getJSONArray("tags")));
        }
        if (path.endsWith("/members/clear")) {
            members.clear();
            return success(new JSONObject());
        }
        if (path.endsWith("/keys")) {
            JSONArray keys = new JSONArray();
            for (String memberId : list(params, "id_member")) {
                if (findMember(data, memberId) == null) continue;
                RSAPublicKey key = (RSAPublicKey) keyPair(memberId).getPublic();
                keys.put(new JSONObject().put("id_member", memberId)
                        .put("exponent", unsignedBase64(key.getPublicExponent()))
                        .put("modulus", unsignedBase64(key.getModulus())));
            }
            return success(new JSONObject().put("keys", keys));
        }

        // tickets of this device's members, in data file order
        List<JSONObject> tickets = new ArrayList<>();
        for (String memberId : members) {
            JSONObject member = findMember(data, memberId);
            JSONArray memberTickets = member == null ? new JSONArray() : member.getJSONArray("tickets");
            for (int i = 0; i < memberTickets.length(); i++) {
                tickets.add(memberTickets.getJSONObject(i).put("id_member", memberId));
            }
        }
        if (path.endsWith("/tickets/list")) {
            List<String> wanted = list(params, "id_member");
            List<JSONObject> selected = new ArrayList<>();
            for (JSONObject ticket : tickets) {
                if (wanted.contains(ticket.getString("id_member"))) selected.add(ticket);
            }
            int start = Integer.parseInt(first(params, "start"));
            int limit = Integer.parseInt(first(params, "limit"));
            JSONArray page = new JSONArray();
            for (int i = start - 1; i >= 0 && i < selected.size() && i < start - 1 + limit; i++) {
                page.put(encrypt(selected.get(i)));
            }
            return success(new JSONObject().put("count", selected.size()).put("tickets", page));
        }
        if (path.endsWith("/tickets/item")) {
            List<String> wanted = list(params, "id_ticket");
            JSONArray result = new JSONArray();
            for (JSONObject ticket : tickets) {
                if (wanted.contains(ticket.getString("id_ticket"))) result.put(encrypt(ticket));
            }
            return success(new JSONObject().put("tickets", result));
        }
        if (path.endsWith("/tickets/update")) {
            JSONArray hashes = new JSONArray();
            for (JSONObject ticket : tickets) {
                hashes.put(new JSONObject().put("id_ticket", ticket.getString("id_ticket")).put("hash", hash(ticket)));
            }
            return success(new JSONObject().put("hashes", hashes));
        }
        return error("108", "Неизвестный метод " + path);
    }

    /** The member with its pawnshop's id_client added, or null. */
    private static JSONObject findMember(JSONObject data, String memberId) throws Exception {
        JSONArray pawnshops = data.getJSONArray("pawnshops");
        for (int i = 0; i < pawnshops.length(); i++) {
            JSONArray members = pawnshops.getJSONObject(i).getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                JSONObject member = members.getJSONObject(j);
                if (member.getString("id_member").equals(memberId)) {
                    return member.put("id_client", pawnshops.getJSONObject(i).getString("id_client"));
                }
            }
        }
        return null;
    }

    private JSONObject encrypt(JSONObject ticket) throws Exception {
        byte[] aesKey = new byte[16];
        byte[] iv = new byte[16];
        mRandom.nextBytes(aesKey);
        mRandom.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] cipherText = aes.doFinal(plainText(ticket).getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[16 + cipherText.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(cipherText, 0, data, 16, cipherText.length);

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keyPair(ticket.getString("id_member")).getPrivate());
        return new JSONObject()
                .put("id_member", ticket.getString("id_member"))
                .put("id_ticket", ticket.getString("id_ticket"))
                .put("hash", hash(ticket))
                .put("signature", Base64.getEncoder().encodeToString(rsa.doFinal(aesKey)))
                .put("ticket_data", Base64.getEncoder().encodeToString(data));
    }

    private static String plainText(JSONObject ticket) throws Exception {
        return new JSONObject().put("ticket", ticket.getJSONObject("ticket")).toString();
    }

    private static String hash(JSONObject ticket) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(plainText(ticket).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    private KeyPair keyPair(String memberId) throws Exception {
        KeyPair keyPair = mKeys.get(memberId);
        if (keyPair == null) {
            keyPair = newKeyPair();
            mKeys.put(memberId, keyPair);
        }
        return keyPair;
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String unsignedBase64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        int skip = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        byte[] unsigned = new byte[bytes.length - skip];
        System.arraycopy(bytes, skip, unsigned, 0, unsigned.length);
        return Base64.getEncoder().encodeToString(unsigned);
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("success", "true").put("data", data);
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("success", "false")
                    .put("error", new JSONObject().put("code", code).put("message", message).put("title", "Ошибка"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** key=v and key[i]=v pairs of a query or form body; indexed values in index order. */
    private static Map<String, List<String>> parse(String query) throws Exception {
        Map<String, TreeMap<Integer, String>> indexed = new HashMap<>();
        Map<String, List<String>> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            int bracket = key.indexOf('[');
            if (bracket > 0 && key.endsWith("]")) {
                indexed.computeIfAbsent(key.substring(0, bracket), k -> new TreeMap<>())
                        .put(Integer.parseInt(key.substring(bracket + 1, key.length() - 1)), value);
            } else {
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        for (Map.Entry<String, TreeMap<Integer, String>> entry : indexed.entrySet()) {
            params.put(entry.getKey(), new ArrayList<>(entry.getValue().values()));
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> list(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? new ArrayList<>() : values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Arguments: data file and port (0 picks a free one). Runs until stopped. */
    public static void main(String[] args) throws Exception {
        PawnshopServer server = new PawnshopServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Pawnshop server stand-in: http://127.0.0.1:" + server.getPort() + "/api/mobile/l/ (keys: http://127.0.0.1:" + server.getPort() + "/keys/)");
    }
}
