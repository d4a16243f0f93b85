// Stand-in for com.lb.library.configuration.ConfigurationChangeListener from the maker's utility
// library (not available).
package com.lb.library.configuration;

import android.content.res.Configuration;

public interface ConfigurationChangeListener {
    void onConfigurationChanged(Configuration configuration);
}
