// Tiruan (stand-in) layanan termal perangkat untuk Robolectric, yang tidak membayangi
// addThermalStatusListener(Executor, listener): pendengar dicatat dan langsung diberi status saat ini,
// seperti yang dilakukan sistem saat pendaftaran.
package stub;

import android.os.PowerManager;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

@Implements(PowerManager.class)
public class PowerManagerTiruan extends ShadowPowerManager {
    @Implementation
    protected void addThermalStatusListener(Executor executor, PowerManager.OnThermalStatusChangedListener listener) {
        // Only this first callback goes through the executor; the platform runs every later
        // callback on the given executor too.
        addThermalStatusListener(listener);
        executor.execute(() -> listener.onThermalStatusChanged(getCurrentThermalStatus()));
    }
}
