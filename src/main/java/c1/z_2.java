package c1;

public abstract class z_2 {
    public static final a0_2 a;

    // Memakai dispatcher utama sebagai sumber delay hanya bila properti sistem mengizinkannya.
    static {
        int propsInit = h1.u_2.a;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException ignored) {}
        a0_2 delay;
        // Only the string "true" (any case) turns this branch off; an unset or unreadable property
        // keeps y_2.i.
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            delay = y_2.i;
        } else {
            j1.e_2 dispatcher = e0_2.a;
            d1.e_2 main = h1.o_2.a;
            delay = main;
            d1.e_2 linked = main.e;
            // Falls back to y_2.i when h1.o_2.a is null.
            if (delay == null) {
                delay = y_2.i;
            }
        }
        a = delay;
    }
}
