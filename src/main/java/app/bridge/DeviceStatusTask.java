/*
 * One coroutine body class covers four jobs, chosen by kind: 0 shows kabar notifications and
 * returns their count, 1 clears the bridge's stored tokens, 2 builds a JSON snapshot of device
 * state, and any other value runs an HttpRequest through KabarManager. The coroutine machinery
 * calls invoke, which builds a fresh copy through create and then runs invokeSuspend on that copy.
 * No job suspends, so each finishes in one invokeSuspend pass. Any throwable, checked or not,
 * leaves invokeSuspend unchanged through sneakyThrow.
 */
package app.bridge;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pelronex.app.PeriksaKabar;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class DeviceStatusTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Both create and invokeSuspend switch on this value, so they must agree: 0 to 2 treat target
     * as a WebBridge, and any other value treats it as an HttpRequest.
     */
    public final int kind;

    public final Object target;

    public DeviceStatusTask(Object target, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each call returns a new frame with the same target and kind. The default branch maps
        // every kind above 2 to 3, which still reaches the request branch.
        switch (this.kind) {
            case 0:
                return new DeviceStatusTask((WebBridge) this.target, continuation, 0);
            case 1:
                return new DeviceStatusTask((WebBridge) this.target, continuation, 1);
            case 2:
                return new DeviceStatusTask((WebBridge) this.target, continuation, 2);
            default:
                return new DeviceStatusTask((HttpRequest) this.target, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.kind) {
            case 0:
                return ((DeviceStatusTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                // Unlike the other kinds, kind 1 discards what invokeSuspend returns and always
                // hands Unit back to the caller.
                DeviceStatusTask task = (DeviceStatusTask) create((CoroutineScope) scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            case 2:
                return ((DeviceStatusTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((DeviceStatusTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.kind) {
                case 0: {
                    // Rethrows if the incoming result carries a failure, before any work is done.
                    ResultKt.throwOnFailure(result);
                    int shownCount = KabarManager.showKabarNotifications(((WebBridge) this.target).activity);
                    return Integer.valueOf(shownCount);
                }
                case 1: {
                    ResultKt.throwOnFailure(result);
                    TokenManager tokenManager = ((WebBridge) this.target).getTokens();
                    tokenManager.clear();
                    return Unit.INSTANCE;
                }
                case 2: {
                    ResultKt.throwOnFailure(result);
                    Context context = ((WebBridge) this.target).activity;
                    BatteryManager batteryManager = context.getSystemService(BatteryManager.class);
                    // Registering a null receiver for this sticky broadcast only returns the last
                    // battery intent. It may be null, and every later use checks for that.
                    Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    Object batteryPct;
                    battery:
                    {
                        // BatteryManager capacity is tried first. Values outside 0..100 count as
                        // missing and fall through to the intent's level and scale.
                        if (batteryManager != null) {
                            int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                            batteryPct = capacity;
                            if (capacity < 0 || capacity >= 101) {
                                batteryPct = null;
                            }
                            if (batteryPct != null) {
                                break battery;
                            }
                        }
                        if (batteryIntent != null) {
                            int level = batteryIntent.getIntExtra("level", -1);
                            int scale = batteryIntent.getIntExtra("scale", -1);
                            if (level >= 0 && scale > 0) {
                                // Integer division truncates: level 45 with scale 50 gives 90, and
                                // level 7 with scale 9 gives 77. A scale of 0 or less is rejected
                                // above, so it never reaches the division.
                                batteryPct = level * 100 / scale;
                            } else {
                                batteryPct = null;
                            }
                        } else {
                            batteryPct = null;
                        }
                    }
                    Object temperature;
                    if (batteryIntent != null) {
                        int rawTemperature = batteryIntent.getIntExtra("temperature", Integer.MIN_VALUE);
                        // The extra is read in tenths of a degree, so a raw 325 becomes 32.5. The
                        // MIN_VALUE default marks an absent extra and gives null.
                        temperature = rawTemperature != Integer.MIN_VALUE ? Double.valueOf(rawTemperature / 10.0d) : null;
                    } else {
                        temperature = null;
                    }
                    // BatteryManager.isCharging wins when the manager exists. Otherwise any
                    // positive plugged extra counts as charging, and a missing intent means not
                    // charging.
                    boolean isCharging = batteryManager != null ? batteryManager.isCharging() : (batteryIntent != null ? batteryIntent.getIntExtra("plugged", 0) : 0) > 0;
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    Integer interruptionFilter = notificationManager != null ? Integer.valueOf(notificationManager.getCurrentInterruptionFilter()) : null;
                    // Null when the manager is missing or the filter is unknown; true for any
                    // filter other than INTERRUPTION_FILTER_ALL.
                    Boolean doNotDisturb = (interruptionFilter == null || interruptionFilter.intValue() == NotificationManager.INTERRUPTION_FILTER_UNKNOWN) ? null : Boolean.valueOf(interruptionFilter.intValue() != NotificationManager.INTERRUPTION_FILTER_ALL);
                    // JSONObject.put with a null value removes the key, so JSONObject.NULL is used
                    // to keep every key present with an explicit null.
                    JSONObject status = new JSONObject().put("baterai", batteryPct == null ? JSONObject.NULL : batteryPct)
                            .put("dicas", isCharging).put("suhu", temperature == null ? JSONObject.NULL : temperature);
                    PowerManager powerManager = context.getSystemService(PowerManager.class);
                    Object thermalStatus = powerManager != null ? Integer.valueOf(powerManager.getCurrentThermalStatus()) : null;
                    status = status.put("termal", thermalStatus == null ? JSONObject.NULL : thermalStatus);
                    Object headroom = null;
                    // getThermalHeadroom needs API R. PlatformApi asks for a ten-second forecast,
                    // and NaN or infinite answers are dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        PowerManager headroomManager = context.getSystemService(PowerManager.class);
                        if (headroomManager != null) {
                            float thermalHeadroom = PlatformApi.thermalHeadroom(headroomManager);
                            if (!Float.isNaN(thermalHeadroom) && !Float.isInfinite(thermalHeadroom)) {
                                // Rounds to three decimals: 0.83456 becomes 0.835.
                                headroom = Double.valueOf(Math.round(thermalHeadroom * 1000.0d) / 1000.0d);
                            }
                        }
                    }
                    status = status.put("headroom", headroom == null ? JSONObject.NULL : headroom).put("janganGanggu", doNotDisturb == null ? JSONObject.NULL : doNotDisturb);
                    ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                    // Stays "tidak" when there is no manager, no active network capabilities, or a
                    // network that is neither Wi-Fi, cellular nor internet-capable. Wi-Fi is
                    // tested first, so a network with both transports reports "wifi".
                    String jaringan = "tidak";
                    if (connectivityManager != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        if (networkCapabilities != null) {
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                jaringan = "wifi";
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                jaringan = "seluler";
                            } else if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                jaringan = "lain";
                            }
                        }
                    }
                    status = status.put("jaringan", jaringan)
                            .put("izinKamera", ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED)
                            .put("izinNotif", NotificationManagerCompat.from(context).areNotificationsEnabled());
                    PowerManager savingManager = context.getSystemService(PowerManager.class);
                    // Reports false when no PowerManager is available.
                    status = status.put("hemat", savingManager != null ? savingManager.isPowerSaveMode() : false);
                    boolean lowRam = false;
                    ActivityManager activityManager = context.getSystemService(ActivityManager.class);
                    if (activityManager != null) {
                        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                        long totalMem = 0;
                        // If getMemoryInfo throws, totalMem stays 0, which fails the 1 <= totalMem
                        // test. The other two checks then decide alone.
                        try {
                            activityManager.getMemoryInfo(memoryInfo);
                            totalMem = memoryInfo.totalMem;
                        } catch (Exception ignored) {
                        }
                        // Below API S the class is 0, which the 1 <= test excludes, so 0 means
                        // unknown rather than low.
                        int performanceClass = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.VERSION.MEDIA_PERFORMANCE_CLASS : 0;
                        // Any one of three signals marks the device low on RAM: the system's
                        // low-RAM flag, total memory under the fixed byte limit, or a reported
                        // performance class under 31.
                        if (activityManager.isLowRamDevice() || (1 <= totalMem && totalMem < 4831838209L) || (1 <= performanceClass && performanceClass < 31)) {
                            lowRam = true;
                        }
                    }
                    JSONObject report = status.put("ramRendah", lowRam);
                    Intrinsics.checkNotNullExpressionValue(report, "put(...)");
                    return report;
                }
                default:
                    ResultKt.throwOnFailure(result);
                    // Any kind above 2 runs the request and returns whatever
                    // KabarManager.executeRequest produces.
                    return KabarManager.executeRequest((HttpRequest) this.target);
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached. It only satisfies the
            // compiler that the catch block ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates with its own
        // type.
        throw (T) thrown;
    }
}
