// Stand-in for the time API at api.timezonedb.com (not the real service): a small local server
// that answers GET /v2/get-time-zone?...&zone=Z with the current time in zone Z as "formatted",
// for any key. It is reached only as the JVM's proxy: a plain http request comes to it whole, and
// for https it accepts the CONNECT and ends the TLS itself with a certificate from the key store
// it is given, which only the test JVM trusts. It sends nothing out.
package com.timezonedb;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class TimeApiServer implements Closeable {
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final SSLContext tls = SSLContext.getInstance("TLS");

    public TimeApiServer(File keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keyStore, password), password);
        tls.init(keys.getKeyManagers(), null, null);
        // Sets up the JDK's TLS now, before Robolectric puts Conscrypt first among the providers,
        // whose EC parameters the JDK's TLS cannot start with.
        tls.createSSLEngine();
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "time API stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            String request = readRequest(client);
            if (request.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                String host = request.split(" ")[1].split(":")[0];
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true)) {
                    secure.setUseClientMode(false);
                    answer(readRequest(secure), secure.getOutputStream());
                }
            } else {
                answer(request, client.getOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or the request was not one this server answers
        }
    }

    /** Reads the request line and skips the headers; a client sends nothing more before the answer. */
    private static String readRequest(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String request = in.readLine();
        String header = request;
        while (header != null && !header.isEmpty()) {
            header = in.readLine();
        }
        return request;
    }

    private static void answer(String request, OutputStream out) throws IOException {
        URI target = URI.create(request.split(" ")[1]);
        String zone = null;
        for (String parameter : String.valueOf(target.getRawQuery()).split("&")) {
            if (parameter.startsWith("zone=")) {
                zone = URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
            }
        }
        String status = "404 Not Found", body = "{}";
        if (target.getPath().equals("/v2/get-time-zone") && zone != null) {
            status = "200 OK";
            body = "{\"formatted\":\""
                    + ZonedDateTime.now(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
