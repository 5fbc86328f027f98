/*
 * Connects to a target host for a request, returning an IconResolver or throwing HttpException.
 */
package route;

import http.HttpRequestMessage;
import http.RouteHost;
import protocol.HttpExecContext;

import org.apache.http.HttpException;

public interface RouteConnector {

    IconResolver connect(RouteHost target, HttpRequestMessage request, HttpExecContext context) throws HttpException;
}
