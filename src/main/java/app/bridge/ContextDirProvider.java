package app.bridge;

import android.content.Context;

public final class ContextDirProvider implements t0.a_2 {
    public final int mode;
    public final Context context;

    public ContextDirProvider(Context context, int i) {
        this.mode = i;
        this.context = context;
    }

    /**
     * Mode 0 returns the external "ukur" directory, which is null when storage is unavailable.
     * Every other mode uses DeviceId.resolve.
     */
    @Override
    public final Object a() {
        Context context = this.context;
        switch (mode) {
            case 0:
                return context.getExternalFilesDir("ukur");
            default:
                DeviceId deviceId = DeviceId.INSTANCE;
                return DeviceId.resolve(context);
        }
    }
}
