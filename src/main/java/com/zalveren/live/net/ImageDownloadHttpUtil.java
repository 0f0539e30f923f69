/*
 * Fetches images over HTTP GET with the Apache HttpClient and returns either the raw entity or the
 * fully read body bytes. Both public entry points refuse to run when HttpUtil.connectState is 0.
 * Each builds a fresh client from the shared params and makes one request through
 * getHttpResponseWithGetNoLong, accepting only 200 or 206. The params object is static and changed
 * on each call: getDefaultHttpClient sets the buffer size and connect timeout from the network
 * type, and checkUniwapAccessing adds or removes a default proxy after a failure, so these
 * settings carry over to later clients. Failures surface as DataException codes: 101 when offline,
 * 102 when the request failed, 100 when the body is unreadable, and otherwise the HTTP status.
 */
package com.zalveren.live.net;

import com.zalveren.live.exception.DataException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class ImageDownloadHttpUtil {
	private static final int TCP_SOCKET_CONNECT_TIMEOUT = 10000;
	

    private static final int TCP_SOCKET_BUFFER_SIZE = 16384;

    /**
     * Network type name that isUniWap compares without regard to case; while it keeps its empty
     * default, the non-wap settings apply.
     */
    public static String mNetType = "";

    /**
     * Zero retries, so the library never resends a request; the only repeat is the loop in
     * getHttpResponseWithGetNoLong.
     */
    private static DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
    /**
     * Shared by every client this class creates, with a 15 second read timeout.
     */
    private static HttpParams params = buildHttpParams(15000);
    
    private static HttpParams buildHttpParams(int readTimeout){
        HttpParams temp = new BasicHttpParams();

        // A non-positive readTimeout leaves SO_TIMEOUT unset.
        if(readTimeout > 0)
        {
            temp.setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
        }

        temp.setParameter("Accept", "*/*");
        temp.setParameter("User-Agent", "Android");
        temp.setParameter("Accept-Language", "zh-CN");
        temp.setParameter("Connection", "Keep-Alive");
        temp.setParameter("Sky-Content-Version", Integer.toString(1));
        temp.setParameter("Content-Type", "application/octet-stream");
        temp.setParameter("Pragma", "no-cache");
        temp.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "utf-8");
        temp.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        return temp;
    }
    
    public static HttpEntity recvHttpEntityWithGet(String otherUrl)throws DataException{
        // 0 表示网络不可用
        if (HttpUtil.connectState == 0)
        {
            throw new DataException(101);
        }

        // The client is not shut down here, so the returned entity can still be read from its
        // connection.
        HttpResponse httpresponse = getHttpResponseWithGetNoLong(getDefaultHttpClient(),1, otherUrl);
        int respCode = httpresponse.getStatusLine().getStatusCode();
        // 206 Partial Content counts as success along with 200; any other status is thrown as a
        // DataException carrying that status code.
        if(respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL)
        {
            return httpresponse.getEntity();
        }
        throw new DataException (respCode);
    }
    
    private static HttpResponse getHttpResponseWithGetNoLong(HttpClient defaultClient,int loopTimes, String otherUrl)throws DataException{
        int i = 0;
        // 只有请求抛出异常时才计入重试次数
        while (i < loopTimes)
        {
            try
            {
                HttpGet httpGet = new HttpGet(otherUrl);
                HttpResponse httpResponse = defaultClient.execute(httpGet);

                if (httpResponse != null)
                {
                    return httpResponse;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // Runs before the next attempt, so a proxy change reaches clients built later from
                // params.
                checkUniwapAccessing(e);
                // With loopTimes 1, which both callers pass, a single exception leads to a one
                // second sleep and then DataException(102); the sleep happens even after the last
                // attempt.
                i++;

                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        throw new DataException(102);
    }
    public static byte[] recvBufWithDoGet(String otherUrl) throws DataException
    {
        if(HttpUtil.connectState == 0)
        {
            throw new DataException(101);
        }

        HttpClient httpClient = getDefaultHttpClient();

        HttpResponse httpresponse;
        try {
            httpresponse = getHttpResponseWithGetNoLong(httpClient,1, otherUrl);
        } catch (DataException e) {
            // Each exit path shuts down this client's connection manager: here when the request
            // fails, in the finally after reading, and before the status error below.
            httpClient.getConnectionManager().shutdown();
            throw e;
        }
        int respCode = httpresponse.getStatusLine().getStatusCode();
        if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL)
        {
            HttpEntity httpentity = httpresponse.getEntity();
            byte[] byStr;
            try {
                // Any read failure, including a null entity or an unknown length, becomes
                // DataException(100).
                byStr = toByteArray(httpentity);
                return byStr;
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataException(100);
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        //服务器错误
        httpClient.getConnectionManager().shutdown();
        throw new DataException(respCode);
    }
    
    
    private static DefaultHttpClient getDefaultHttpClient()
    {
        int socketBuffer;
        // 2 表示 WIFI 网络
        if (HttpUtil.connectState == 2) {
        	socketBuffer = TCP_SOCKET_BUFFER_SIZE * 4;
        	params.setParameter("http.socket.buffer-size", socketBuffer);
        	params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TCP_SOCKET_CONNECT_TIMEOUT);
        } else {
                // Other states use 16384 bytes, halved to 8192 on uniwap or 3gwap, and a 20 second
                // connect timeout.
                socketBuffer = TCP_SOCKET_BUFFER_SIZE / (isUniWap() ? 2 : 1);
        	params.setParameter("http.socket.buffer-size", socketBuffer);
        	params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        }
        // Each call builds a new client, but they all read the one shared params object written
        // just above.
        DefaultHttpClient defaultClient = new DefaultHttpClient(params);
        defaultClient.setHttpRequestRetryHandler(retryHandler);
        return defaultClient;
    }
    
    private static void checkUniwapAccessing(Exception e)
    {
        // Outside the wap types any earlier proxy is dropped. On wap, only an UnknownHostException
        // installs the proxy, and other errors leave the current setting in place.
        if(!isUniWap())
        {
            params.removeParameter("http.route.default-proxy");
        }
        else if(e instanceof UnknownHostException)
        {
            HttpHost proxy = new HttpHost("10.0.0.172", 80);
            params.setParameter("http.route.default-proxy", proxy);
        }
    }
    
    
    private static boolean isUniWap()
    {
        return "uniwap".equalsIgnoreCase(mNetType) || "3gwap".equalsIgnoreCase(mNetType);
    }
    
    
    private static byte[] toByteArray(HttpEntity entity)throws Exception
    {
        if (entity == null)
        {
            throw new NullPointerException();
        }

        InputStream instream = entity.getContent();
        // The content length is cast to int, and an unknown length (-1) is rejected before any
        // read.
        int i = (int) entity.getContentLength();
        if (i < 0)
            throw new DataException(100);

        // Initial capacity is the declared length, capped at 16384.
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(i, TCP_SOCKET_BUFFER_SIZE));
        byte buffer[] = new byte[TCP_SOCKET_BUFFER_SIZE];
        int bytesRead = 0;
        int offset = 0;

        try
        {
            do
            {
                // Stops at end of stream or once the declared length is reached. Each read asks
                // for at most the remaining bytes, so data past Content-Length is never read.
                // Example: a length of 40000 reads 16384, then 16384, then 7232, and stops. A
                // length of 0 returns an empty array, and a stream that ends early returns the
                // bytes read so far.
                if (bytesRead == -1 || offset >= i)
                {
                    break;
                }

                try
                {
                    bytesRead = instream.read(buffer, 0, Math.min(buffer.length, i - offset));
                    if (bytesRead > 0)
                    {
                        output.write(buffer, 0, bytesRead);
                        offset += bytesRead;
                    }
                }
                catch (Exception e)
                {
                    // A read error is passed on to the caller instead of returning a partial body.
                    e.printStackTrace();
                    throw e;
                }
            }
            while (true);
        }
        finally
        {
            instream.close();
        }

        
        return output.toByteArray();
    }
}
