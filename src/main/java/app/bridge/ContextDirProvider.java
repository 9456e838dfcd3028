package app.bridge;

import android.content.Context;

public final class ContextDirProvider implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final Context context;

    public ContextDirProvider(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    /**
     * Mode 0 returns the external "ukur" directory, which is null when storage is unavailable.
     * Every other mode uses DeviceId.getDeviceId.
     */
    @Override
    public final Object invoke() {
        Context context = this.context;
        switch (mode) {
            case 0:
                return context.getExternalFilesDir("ukur");
            default:
                return DeviceId.getDeviceId(context);
        }
    }
}
