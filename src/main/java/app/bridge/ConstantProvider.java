package app.bridge;

import java.time.ZoneId;
import java.util.concurrent.ThreadLocalRandom;
import kotlin.jvm.functions.Function0;

public final class ConstantProvider implements Function0 {
    /**
     * 0 returns DeviceId.liveSession, 1 the negation of DeviceId.foreground, 2 the system zone, 3
     * DeviceId.baseUrl, and anything else a random int.
     */
    public final int kind;

    public ConstantProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                return DeviceId.liveSession;
            }
            case 1: {
                return !DeviceId.foreground;
            }
            case 2: {
                // The zone is read on every call, so a change to the device zone shows up on the
                // next call.
                return ZoneId.systemDefault();
            }
            case 3: {
                return DeviceId.baseUrl;
            }
            default: {
                // Bilangan acak dalam rentang [65536, Integer.MAX_VALUE].
                // nextInt gives 0 to 2147418111, and adding 65536 tops out at exactly
                // Integer.MAX_VALUE without overflow.
                return ThreadLocalRandom.current().nextInt(2147418112) + 65536;
            }
        }
    }
}
