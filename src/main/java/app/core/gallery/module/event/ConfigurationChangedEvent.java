/*
 * Immutable event that carries one Configuration. It can only be built through from, because the
 * constructor is private.
 */
package app.core.gallery.module.event;

import android.content.res.Configuration;

/** Posted by every screen when its configuration (orientation, locale, ...) changed. */
public class ConfigurationChangedEvent {
    private final Configuration configuration;

    private ConfigurationChangedEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * No copy is made; receivers get the very configuration passed in.
     */
    public static ConfigurationChangedEvent from(Configuration configuration) {
        return new ConfigurationChangedEvent(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
