package app.bridge;

import com.pelronex.app.LayananLive;

import java.time.ZoneId;
import t0.Function0;

public final class ConstantProvider implements Function0 {
    /**
     * 0 returns DeviceId.active, 1 the negation of DeviceId.initialized, 2 the system zone, 3
     * DeviceId.baseUrl, and anything else a random int.
     */
    public final int kind;

    public ConstantProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                boolean running = LayananLive.isRunning;
                DeviceId instance = DeviceId.INSTANCE;
                return DeviceId.active;
            }
            case 1: {
                boolean running = LayananLive.isRunning;
                DeviceId instance = DeviceId.INSTANCE;
                return !DeviceId.initialized;
            }
            case 2: {
                // The zone is read on every call, so a change to the device zone shows up on the
                // next call.
                ZoneId zoneIdSystemDefault = ZoneId.systemDefault();
                return zoneIdSystemDefault;
            }
            case 3: {
                DeviceId instance = DeviceId.INSTANCE;
                return DeviceId.baseUrl;
            }
            default: {
                // Bilangan acak dalam rentang [65536, Integer.MAX_VALUE].
                w0.a_2 random = w0.e_2.a;
                // nextInt gives 0 to 2147418111, and adding 65536 tops out at exactly
                // Integer.MAX_VALUE without overflow.
                return w0.e_2.a.a().nextInt(2147418112) + 65536;
            }
        }
    }
}
