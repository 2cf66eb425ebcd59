/*
 * Stand-in for the Fuel HTTP client (see fuel.Fuel): why a request failed.
 */
package fuel.core;

public class FuelError extends Exception {
    public FuelError(Throwable cause) {
        super(cause);
    }
}
