/*
 * Stand-in for the Fuel HTTP client (see fuel.Fuel): the callbacks of a request.
 */
package fuel.core;

public interface Handler<T> {
    void success(Request request, Response response, T value);

    void failure(Request request, Response response, FuelError error);
}
