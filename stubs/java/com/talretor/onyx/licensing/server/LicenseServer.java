package com.talretor.onyx.licensing.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the licence server (licensing.vendor.example) that LicenseContentProvider asks,
 * which can't be had. It listens on this machine's loopback as the HTTPS proxy a device is set
 * to use: a CONNECT to the licence host is answered here, over TLS with a self-signed
 * certificate for that host that keytool makes at start. It answers validate requests the way
 * LicenseHandler reads them, and always refuses the licence (license_status INVALID).
 */
public class LicenseServer implements Runnable
{
    public static final String HOST = "licensing.vendor.example";
    private static final String PASSWORD = "stand-in";
    private static final List<String> VALIDATE_PARAMS = List.of("key", "udid", "use_count", "onyx_init");

    private final ServerSocket mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final KeyStore mKeyStore = KeyStore.getInstance("PKCS12");
    private final SSLSocketFactory mTls;

    public LicenseServer() throws Exception
    {
        File store = File.createTempFile("license-server", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keyalg", "RSA", "-alias", HOST, "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-validity", "1", "-keystore", store.getPath(),
                "-storepass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0)
        {
            throw new IOException("keytool could not make the server's certificate");
        }
        try (InputStream in = new FileInputStream(store))
        {
            mKeyStore.load(in, PASSWORD.toCharArray());
        }
        store.delete();

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(mKeyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        mTls = tls.getSocketFactory();

        Thread thread = new Thread(this, "LicenseServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return mServer.getLocalPort();
    }

    /**
     * @return the server's key and self-signed certificate; a client trusts the certificate
     */
    public KeyStore getKeyStore()
    {
        return mKeyStore;
    }

    public void close() throws IOException
    {
        mServer.close();
    }

    public void run()
    {
        while (!mServer.isClosed())
        {
            try (Socket client = mServer.accept())
            {
                serve(client);
            }
            catch (IOException | RuntimeException e)
            {
                // A broken exchange ends that connection only; a closed server ends the loop.
            }
        }
    }

    private void serve(Socket client) throws IOException
    {
        if (!readHead(client.getInputStream()).startsWith("CONNECT " + HOST + ":443 "))
        {
            reply(client.getOutputStream(), "403 Forbidden", "");
            return;
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));

        try (Socket tls = mTls.createSocket(client, null, true))
        {
            String[] request = readHead(tls.getInputStream()).split(" ");
            URI uri = URI.create(request[1]);
            Map<String, String> params = new HashMap<String, String>();
            for (String param : String.valueOf(uri.getRawQuery()).split("&"))
            {
                int eq = param.indexOf('=');
                if (eq > 0 && eq < param.length() - 1)
                {
                    params.put(param.substring(0, eq), param.substring(eq + 1));
                }
            }

            if (!"GET".equals(request[0]) || !"/api/v1/validate".equals(uri.getPath()))
            {
                reply(tls.getOutputStream(), "404 Not Found", "");
            }
            else if (!params.keySet().containsAll(VALIDATE_PARAMS))
            {
                reply(tls.getOutputStream(), "400 Bad Request", "{\"request_status\":\"400 Bad Request\"}");
            }
            else
            {
                // Every licence is refused, so there is no cycle to renew it by.
                reply(tls.getOutputStream(), "200 OK", "{\"request_status\":\"200 OK\",\"data\":"
                        + "{\"license_status\":\"INVALID\",\"cycle\":{\"interval\":0}}}");
            }
        }
    }

    /**
     * Reads a request's head up to its blank line.
     * @return the request line
     */
    private static String readHead(InputStream in) throws IOException
    {
        StringBuilder head = new StringBuilder();
        int c;
        while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0)
        {
            head.append((char) c);
        }
        return head.substring(0, Math.max(0, head.indexOf("\r\n")));
    }

    private static void reply(OutputStream out, String status, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
