package com.talretor.onyx.licensing.framework.rest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one request of a RESTfulContentProvider on its own thread: executes it, hands the response
 * to the handler and tells the provider the collection's request is complete. A failed request is
 * logged and completes too. The client honours the system's proxy and TLS settings, as a client
 * on a device does.
 */
public class UriRequestTask implements Runnable
{
    private static final String TAG = UriRequestTask.class.getSimpleName();

    private String mCollection;
    private RESTfulContentProvider mProvider;
    private HttpUriRequest mRequest;
    private ResponseHandler mHandler;

    public UriRequestTask(String collection, RESTfulContentProvider provider,
            HttpUriRequest request, ResponseHandler handler, Context context)
    {
        mCollection = collection;
        mProvider = provider;
        mRequest = request;
        mHandler = handler;
    }

    public void run()
    {
        try (CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setSSLSocketFactory(new SystemTlsSocketFactory()).build();
             CloseableHttpResponse response = client.execute(mRequest))
        {
            mHandler.handleResponse(response, Uri.parse(mRequest.getURI().toString()));
        }
        catch (IOException e)
        {
            Log.e(TAG, "Request failed: " + mRequest.getURI(), e);
        }
        finally
        {
            mProvider.requestComplete(mCollection);
        }
    }

    /**
     * TLS on the system's default SSLSocketFactory, the host name checked in the handshake.
     * Android's framework carries older copies of HttpClient's hostname verifiers, beside which
     * HttpClient's own SSLConnectionSocketFactory fails to load.
     */
    private static class SystemTlsSocketFactory extends PlainConnectionSocketFactory
            implements LayeredConnectionSocketFactory
    {
        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host,
                InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException
        {
            Socket plain = super.connectSocket(timeout, socket, host, remote, local, context);
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException
        {
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters params = tls.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(params);
            tls.startHandshake();
            return tls;
        }
    }
}
