package app.config;

import theme.store.ThemeStore;

public abstract class Defaults {

    /**
     * Created once when Defaults is first loaded; every reader shares this instance.
     */
    public static final ThemeStore defaultHandler = new ThemeStore(0);
}
