/*
 * Holds the server root URL that page paths are appended to; it ends in a slash, so paths are
 * added without one.
 */
package au.com.welvavan.evie.Models;

public class ServerConfig {

    private static final String BASE_URL = "http://localhost:8080/";

    public static String getBaseUrl() {
        return BASE_URL;
    }
}
