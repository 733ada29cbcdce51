/*
 * Starts a loopback HTTP server on a free port before each test and sends real requests to it
 * through ServerConnOperation and a RarusServerOperation subclass. The handler echoes the method,
 * path, raw query and body unless mAnswer holds a fixed reply. It answers with mStatus and stores
 * the body in mBody, so tests set those fields first and then read the echo back as the response
 * message. Other tests wrap a plain loopback socket to read the TLS protocols enabled on it, and
 * encrypt a ticket payload with generated RSA and AES keys to check DataEncryption.
 */
package ru.tordarix.vdgb_networklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.net.ssl.SSLSocket;

import ru.tordarix.vdgb_networklib.data.HttpParameter;
import ru.tordarix.vdgb_networklib.data.ServerResponse;
import ru.tordarix.vdgb_networklib.encryption.DataEncryption;

/** Job 12: requests through ServerConnOperation and RarusServerOperation to a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Created in setUp and stopped in tearDown, so every test gets a fresh server and port.
     */
    private HttpServer mServer;
    private String mUrl;
    /** what the next request is answered with: status and body */
    private volatile int mStatus = 200;
    private volatile String mAnswer = "";
    /** the body of the last request, read as UTF-8 */
    private volatile String mBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The body is read fully before any reply, because both mBody and the echo are
                // built from it.
                in.transferTo(body);
            }
            mBody = body.toString(StandardCharsets.UTF_8.name());
            // The echo has the form "METHOD path query body". A request without a query prints
            // "null" in that slot, and a GET with no body ends in a trailing space; the assertions
            // rely on both.
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " " + exchange.getRequestURI().getRawQuery() + " " + body.toString(StandardCharsets.UTF_8.name());
            // An empty mAnswer means echo mode; tests set it to fixed JSON text to play a server
            // reply.
            byte[] bytes = (mAnswer.isEmpty() ? echo : mAnswer).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, since each Cyrillic
            // letter takes two bytes.
            exchange.sendResponseHeaders(mStatus, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
        // The trailing slash lets tests append relative paths such as "items" or "save".
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Exposes getData to the tests through call.
     */
    private static class Rarus extends RarusServerOperation {
        Rarus(String url) {
            super(url);
        }

        ServerResponse call(String method, String path, List<HttpParameter> params) {
            return getData(method, path, params);
        }
    }

    @Test
    public void getAndPostSendTheirParametersAndReadTheAnswer() throws Exception {
        List<HttpParameter> params = new ArrayList<>();
        params.add(new HttpParameter("name", "Иван И"));
        // A list value is sent as indexed keys, id[0]=a&id[1]=b, as the expected query shows.
        params.add(new HttpParameter("id", Arrays.asList("a", "b")));

        ServerResponse get = ServerConnOperation.getQuery(mUrl, "items", params, false);
        assertEquals(ServerConnOperation.ERROR_NONE, get.getError());
        // The Cyrillic name is percent-encoded as UTF-8 and its space becomes '+'; the empty body
        // leaves a trailing space.
        assertEquals("GET /api/items name=%D0%98%D0%B2%D0%B0%D0%BD+%D0%98&id[0]=a&id[1]=b ", get.getMessage());

        ServerResponse post = ServerConnOperation.postQuery(mUrl + "save", params, false);
        // POST sends the same parameter string in the body, so the query slot reads "null".
        assertEquals("POST /api/save null name=%D0%98%D0%B2%D0%B0%D0%BD+%D0%98&id[0]=a&id[1]=b", post.getMessage());
        // A JSONObject is sent as its compact JSON text, which the handler keeps in mBody.
        ServerConnOperation.postQuery(mUrl, "json", new JSONObject().put("name", "Иван"), false);
        assertEquals("{\"name\":\"Иван\"}", mBody);
        // a parameter with an empty list of values renders none
        params.add(new HttpParameter("none", new ArrayList<>()));
        // The empty parameter adds no value, but the '&' before it remains, so the string ends
        // with '&'.
        assertEquals("name=%D0%98%D0%B2%D0%B0%D0%BD+%D0%98&id[0]=a&id[1]=b&", HttpParameter.parametersToString(params));

        AtomicReference<ServerResponse> async = new AtomicReference<>();
        // The loop idles the main looper and sleeps, for at most 200 × 20 ms = 4 s, until the
        // callback has stored a response.
        ServerConnOperation.getAsyncQuery(mUrl, "later", params, false, async::set);
        for (int i = 0; i < 200 && async.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(async.get().getMessage().startsWith("GET /api/later "));

        // The key and value go into the query string, and the raw response bytes come back
        // unchanged.
        byte[] binary = new ServerConnOperation(mUrl).getBinaryData("GET", "bin", "k", "v").getData();
        assertArrayEquals("GET /api/bin k=v ".getBytes(StandardCharsets.UTF_8), binary);
    }

    @Test
    public void httpErrorsAndNoServerBecomeErrorCodes() {
        mStatus = 404;
        // A non-success HTTP status is reported as the error code itself, here 404.
        assertEquals(404, ServerConnOperation.getQuery(mUrl, false).getError());
        // Once the server is stopped the next connection fails, and both the static query and the
        // Rarus path report ERROR_CONNECTION.
        mServer.stop(0);
        assertEquals(ServerConnOperation.ERROR_CONNECTION, ServerConnOperation.getQuery(mUrl, false).getError());
        assertEquals(ServerConnOperation.ERROR_CONNECTION, new Rarus(mUrl).call("GET", "x", null).getError());
    }

    @Test
    public void rarusEnvelopesMapToDataOrErrorCodes() throws Exception {
        // A success envelope: the fields under "data" become readable through optValue.
        mAnswer = "{\"success\":\"true\",\"data\":{\"token\":\"T1\"}}";
        ServerResponse ok = new Rarus(mUrl).call("POST", "members/register", null);
        assertTrue(!ok.isError());
        assertEquals("T1", ok.optValue("token"));

        // Each pair is a server error code and the number getError must return for it. Codes 102
        // and 112 share a result, and 999, which appears nowhere else, gives -3.
        String[][] codes = {{"100", "2"}, {"101", "6"}, {"102", "12"}, {"112", "12"}, {"103", "13"},
                {"104", "14"}, {"105", "8"}, {"106", "7"}, {"107", "15"}, {"108", "16"}, {"109", "5"},
                {"110", "4"}, {"111", "9"}, {"114", "17"}, {"999", "-3"}};
        for (String[] code : codes) {
            mAnswer = "{\"success\":\"false\",\"error\":{\"code\":\"" + code[0] + "\",\"message\":\"m\",\"title\":\"t\"}}";
            ServerResponse error = new Rarus(mUrl).call("GET", "x", null);
            // The server code is the assertion message, so a failure names the code that did not
            // match.
            assertEquals(code[0], Integer.parseInt(code[1]), error.getError());
            assertEquals("m", error.getMessage());
        }
        // A failure with no error object, and a body that is not JSON, both give -3 as well.
        mAnswer = "{\"success\":\"false\"}";
        assertEquals(-3, new Rarus(mUrl).call("GET", "x", null).getError());
        mAnswer = "not json";
        assertEquals(-3, new Rarus(mUrl).call("GET", "x", null).getError());
    }

    @Test
    public void tlsFactoryEnablesTls12OnlyWhenAsked() throws Exception {
        int port = mServer.getAddress().getPort();
        // The true argument makes the SSL socket close the wrapped plain socket with it. Only the
        // enabled protocol list is read, so no handshake is needed.
        SSLSocket only12 = (SSLSocket) new TLSSocketFactory(true).createSocket(
                new java.net.Socket(InetAddress.getLoopbackAddress(), port), "127.0.0.1", port, true);
        assertArrayEquals(new String[]{"TLSv1.2"}, only12.getEnabledProtocols());
        SSLSocket all = (SSLSocket) new TLSSocketFactory(false).createSocket(
                new java.net.Socket(InetAddress.getLoopbackAddress(), port), "127.0.0.1", port, true);
        // Without the flag the default protocols stay enabled, and each must still be a TLS
        // version.
        for (String protocol : all.getEnabledProtocols()) assertTrue(protocol.startsWith("TLS"));
        assertTrue(all.getEnabledProtocols().length >= 1);
    }

    @Test
    public void ticketDataDecryptsOnlyWithTheMembersKey() throws Exception {
        // Builds the payload that DataEncryption reads. AES/CBC ciphertext follows a 16-byte
        // prefix, and the AES key is encrypted with the member's private RSA key, so decrypting
        // needs the matching public exponent and modulus.
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair member = generator.generateKeyPair();
        java.security.KeyPair other = generator.generateKeyPair();

        byte[] aesKey = new byte[16];
        byte[] iv = new byte[16];
        // A fixed seed gives the same AES key on every run.
        new java.util.Random(1).nextBytes(aesKey);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(aesKey, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        byte[] cipherText = aes.doFinal("{\"ticket\":{\"name\":\"Б 1\"}}".getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[16 + cipherText.length];
        System.arraycopy(cipherText, 0, data, 16, cipherText.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, member.getPrivate());
        String signature = Base64.getEncoder().encodeToString(rsa.doFinal(aesKey));
        String ticketData = Base64.getEncoder().encodeToString(data);

        java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey) member.getPublic();
        // The exponent and modulus are sent as Base64 of the big-endian two's-complement bytes
        // that BigInteger.toByteArray returns.
        String exponent = Base64.getEncoder().encodeToString(key.getPublicExponent().toByteArray());
        String modulus = Base64.getEncoder().encodeToString(key.getModulus().toByteArray());
        assertEquals("{\"ticket\":{\"name\":\"Б 1\"}}", new DataEncryption(exponent, modulus, signature).decrypt(ticketData));

        java.security.interfaces.RSAPublicKey wrong = (java.security.interfaces.RSAPublicKey) other.getPublic();
        // With another key pair's modulus the AES key cannot be recovered, and decrypt returns
        // null instead of throwing; input that is not Base64 also yields null.
        assertNull(new DataEncryption(exponent, Base64.getEncoder().encodeToString(wrong.getModulus().toByteArray()), signature).decrypt(ticketData));
        assertNull(new DataEncryption(exponent, modulus, signature).decrypt("%%%"));
        assertNotNull(signature);
    }
}
