/*
 * Fetches a URL with a blocking Apache HttpClient GET and returns the response body decoded as
 * UTF-8 text. fetchUrl builds a fresh client and hands it to fetchUrlWithClient. That method sets
 * a read timeout, executes the request and passes the entity to readEntity, then aborts the
 * request in finally whether reading succeeded or failed.
 */
package happy.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpTextLoader {
    public static String fetchUrl(String stringURL) 
    throws Exception{
        HttpParams params = new BasicHttpParams();
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        return  fetchUrlWithClient(stringURL, httpClient);
    }

    protected static String fetchUrlWithClient(String stringURL,  DefaultHttpClient httpClient) throws
            Exception{
        String result;
        HttpGet getRequest = new HttpGet(stringURL);
        try {
            HttpParams params = httpClient.getParams();
            // SO_TIMEOUT is in milliseconds, so a read blocks at most 10 seconds waiting for data.
            // The setting is written into the passed client's parameters and stays there for its
            // later requests.
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            HttpResponse getResponse = httpClient.execute(getRequest);
            int statusCode = getResponse.getStatusLine().getStatusCode();
            // The body is read and returned whatever the HTTP status, so an error page comes back
            // like any other text.
            result = readEntity(getResponse.getEntity());
            return result;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (Exception e) {

            throw e;
        }
        finally
        {
            getRequest.abort();
        }
    }

    protected static String readEntity(HttpEntity getResponseEntity) {
        StringBuffer sb;

        Long.valueOf(getResponseEntity.getContentLength());
        // getContentLength returns -1 when the length is unknown; that and zero fall back to
        // 10000. For example, a 512-byte body gets a 512-char buffer and a 512-char read chunk.
        int isize = (int) getResponseEntity.getContentLength();
        if (isize <= 0 ) isize = 10000;
        sb = new StringBuffer(isize);


        try {
            InputStreamReader isReader = new InputStreamReader(
                    getResponseEntity.getContent(), "UTF-8");
            char[] readBuf = new char[isize];

            int count = 0;
            while (( count = isReader.read(readBuf, 0, readBuf.length) ) > 0 ) {
                sb.append(readBuf, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is rethrown unchecked, so callers of fetchUrl see it as a
            // RuntimeException.
            throw new RuntimeException(e);
        }

        return sb.toString();
    }
}
