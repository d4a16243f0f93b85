package app.theme;

import com.lb.library.MainThreadExecutor;
import com.lb.library.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide holder of the theme provider and its listeners.
 */
public class ThemeManager {

    private final byte[] lock;
    private final Set<ThemeListener> listeners;
    private ThemeProvider provider;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built manager.
     */
    private static volatile ThemeManager instance;


    private ThemeManager() {
        listeners = new HashSet<>();
        // An empty array used only as a monitor for the provider.
        lock = new byte[0];
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Backed by a HashSet, so adding the same listener twice registers it once.
     */
    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    /**
     * Falls back to a DefaultThemeProvider when none was set, so this never returns from a null
     * provider.
     */
    public Theme getTheme() {
        if (provider == null) {
            synchronized (lock) {
                if (provider == null) {
                    provider = new DefaultThemeProvider();
                }
            }
        }
        return provider.getTheme();
    }

    public ThemeProvider getProvider() {
        return provider;
    }

    /**
     * With overwrite false, an existing provider is kept and the argument is dropped.
     */
    public void setProvider(ThemeProvider provider, boolean overwrite) {
        synchronized (lock) {
            if (overwrite || this.provider == null) {
                this.provider = provider;
            }
        }
    }

    /**
     * Listeners run synchronously on the calling thread. They run over a copy of the set, so a
     * listener may add or remove listeners (e.g. an activity that is recreated) while notified.
     */
    public void notifyListeners(Theme theme) {
        for (ThemeListener listener : new ArrayList<>(listeners)) {
            listener.onThemeChanged(theme);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands the theme to the provider and then tells every listener. From a worker thread the
     * change is posted, so it happens after this method returns.
     */
    public void applyTheme(final Theme theme) {
        if (ThreadUtil.isMainThread()) {
            provider.setTheme(theme);
            notifyListeners(getTheme());
        } else {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    provider.setTheme(theme);
                    notifyListeners(getTheme());
                }
            });
        }
    }

}
