/*
 * Wraps the default TLS socket factory and passes every created socket through enableTLS. That
 * step sets the enabled protocols to TLSv1.2 alone when the constructor flag is true, and
 * otherwise to every supported protocol whose name starts with "TLS". Cipher suite queries are
 * passed straight to the wrapped factory.
 */
package ru.tordarix.vdgb_networklib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory for HTTPS connections: every socket it makes has TLS 1.2 only when asked,
 * otherwise every TLS version the platform supports enabled.
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory mFactory;
    private final boolean mIsOnlyTLSv12;

    public TLSSocketFactory(boolean onlyTLSv12) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults for each.
        context.init(null, null, null);
        mFactory = context.getSocketFactory();
        mIsOnlyTLSv12 = onlyTLSv12;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Every createSocket overload delegates to the wrapped factory and then applies the same
        // protocol setting.
        return enableTLS(mFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(mFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(mFactory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket is returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            if (mIsOnlyTLSv12) {
                // If the platform does not support TLSv1.2, setEnabledProtocols throws
                // IllegalArgumentException here.
                sslSocket.setEnabledProtocols(new String[] {"TLSv1.2"});
            } else {
                List<String> tls = new ArrayList<>();
                for (String protocol : sslSocket.getSupportedProtocols()) {
                    // Drops protocols such as SSLv3; for example, supported {"SSLv3", "TLSv1",
                    // "TLSv1.1", "TLSv1.2"} leaves the last three enabled.
                    if (protocol.startsWith("TLS")) {
                        tls.add(protocol);
                    }
                }
                sslSocket.setEnabledProtocols(tls.toArray(new String[0]));
            }
        }
        return socket;
    }
}
