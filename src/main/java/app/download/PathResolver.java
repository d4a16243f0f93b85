/*
 * Maps a download's URL to the local file path it is saved at.
 */
package app.download;

public interface PathResolver {

    String resolve(String url);
}
