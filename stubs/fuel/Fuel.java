/*
 * Stand-in for the Fuel HTTP client, which no registry serves: a small working replacement with
 * only the members that the app calls.
 */
package fuel;

import java.util.List;

import fuel.core.Request;

public class Fuel {

    /** A GET request for url; the app passes no parameters (null). */
    public static Request get(String url, List params) {
        return new Request(url);
    }
}
