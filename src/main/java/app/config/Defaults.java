/*
 * Holds one shared ThemeStore, built with argument 0, as a static constant.
 */
package app.config;

import theme.store.ThemeStore;

public abstract class Defaults {

    public static final ThemeStore serviceWorker = new ThemeStore(0);
}
