/*
 * Adds nothing to GlideUrl: the constructor only passes the address string to it, so both behave
 * alike.
 */
package app.photo.editor.glide.custom;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A remote picture's address as Glide's model: Glide fetches it over HTTP and caches it under the
 * address.
 */
public class UrlModel extends GlideUrl {

    public UrlModel(String url) {
        super(url);
    }
}
