/*
 * Lists the HTTP methods that HttpClient can send and that RetryPolicy can switch retries for.
 */
package constants;

public class HttpConstants {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
