/*
 * Maps a URL to the address that is actually fetched.
 */
package app.download;

public interface UrlResolver {

    String resolve(String origin);
}
