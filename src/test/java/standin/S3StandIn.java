/*
 * Redirects the S3 client's requests by rewriting the endpoint before each is sent: the host
 * becomes the first path segment under the base URL in StandInServer.PROPERTY, and with no base
 * set requests go out unchanged.
 */
package standin;

import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.handlers.RequestHandler2;

import java.net.URI;

/**
 * Sends the app's S3 requests to the stand-in server: with the stand-in property set, a request
 * for https://HOST/KEY goes to BASE/HOST/KEY, as the app's own HTTP client does. The S3 client
 * loads this handler from the class path (com/amazonaws/services/s3/request.handler2s).
 */
public class S3StandIn extends RequestHandler2 {

    @Override
    public void beforeRequest(Request<?> request) {
        // The property is read on every request, so setting or clearing it later takes effect for
        // the next call.
        String base = System.getProperty(StandInServer.PROPERTY);
        if (base == null || base.isEmpty()) {
            return;
        }
        String host = request.getEndpoint().getHost();
        request.setEndpoint(URI.create((base.endsWith("/") ? base : base + "/") + host));
    }

    @Override
    public void afterResponse(Request<?> request, Response<?> response) {
    }

    @Override
    public void afterError(Request<?> request, Response<?> response, Exception e) {
    }
}
