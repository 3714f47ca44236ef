/*
 * Apache HttpClient socket factory that makes TLS sockets from a lazily built SSLContext and
 * checks the requested host name against each socket's certificate. connectSocket binds an
 * optional local address, connects with the connection timeout from the params, and sets the read
 * timeout. It then verifies the host, closing the socket if that check throws. The layered
 * createSocket wraps an existing connected socket and verifies it the same way.
 */
package me.ixvelin.single.ui.image;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrustAllSocketFactory implements LayeredSocketFactory, SocketFactory {
    private SSLContext sslContext = null;
    private static final X509HostnameVerifier HOSTNAME_VERIFIER =
            org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context fall back to
            // the platform defaults.
            context.init(null,
                    (TrustManager[]) null,
                    null);
            return context;
        } catch (Exception e) {
            // Any setup failure surfaces as an IOException carrying only the original message, not
            // its cause.
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSslContext() throws IOException {
        // The context is built on first use and reused by every later socket from this instance.
        if (this.sslContext == null)
            this.sslContext = createSslContext();
        return this.sslContext;
    }

    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, otherwise the cast throws
        // ClassCastException.
        SSLSocket sslSocket = (SSLSocket)(socket != null ? socket : createSocket());

        if ((localAddress != null) || (localPort > 0)) {
            // A negative local port is turned into 0, so the system picks a free port when only an
            // address is given.
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress localSocketAddress = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(localSocketAddress);
        }
        sslSocket.connect(remoteAddress, connectionTimeout);
        sslSocket.setSoTimeout(soTimeout);
        try {
            // The hostname check runs after connecting, so the server's certificate is available
            // to compare against the host.
            HOSTNAME_VERIFIER.verify(host, sslSocket);
        } catch (IOException e) {
            try {
                sslSocket.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        return sslSocket;
    }

    public Socket createSocket()
            throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    /**
     * Every instance of exactly this class compares equal, which matches the constant hashCode
     * below.
     */
    public boolean equals(Object obj) {
        return (obj != null) && (obj.getClass().equals(TrustAllSocketFactory.class));
    }

    public int hashCode() {
        return TrustAllSocketFactory.class.hashCode();
    }

    public boolean isSecure(Socket socket)
            throws IllegalArgumentException {
        // Every socket is reported secure, whatever the argument.
        return true;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        // If the host check throws, the exception propagates and the wrapped socket is not closed
        // here.
        HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
    }
}
