/*
 * Stand-in for the Fuel HTTP client (see fuel.Fuel): the answer's status.
 */
package fuel.core;

public class Response {
    public final int httpStatusCode;

    public Response(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }
}
