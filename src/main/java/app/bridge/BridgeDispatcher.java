package app.bridge;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bridge.UpdateChecker;

import com.pelronex.app.LayananLive;
import com.pelronex.app.MainActivity;
import com.pelronex.app.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.json.JSONObject;

import theme.store.ThemeStore;

public final class BridgeDispatcher extends FunctionReferenceImpl implements Function2 {
    public final int caseId;
    // the bound WebBridge (CallableReference keeps its own copy as receiver)
    private final Object bridge;

    public BridgeDispatcher(final int arity, final Object receiver, final Class owner, final String name,
            final String signature, final int flags, final int extra, final int caseId) {
        super(arity, receiver, owner, name, signature, flags);
        this.bridge = receiver;
        this.caseId = caseId;
    }

    @Override
    public final Object invoke(final Object payload, final Object completion) {
        try {
            boolean success = true;
            JSONObject data = null;
            TextToSpeech tts = null;
            String text = null;
            int i = 0;
            switch (this.caseId) {
                case 0: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final MainActivity activity = ((WebBridge) this.bridge).activity;
                    activity.fullScreen = KabarManager.requireOnFlag(jsonObject);
                    activity.updateSystemBars();
                    return WebBridge.okResponse();
                }
                case 1: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final MainActivity activity = ((WebBridge) this.bridge).activity;
                    activity.preferredOrientation = KabarManager.requireStringIn(jsonObject, "nilai",
                            SetsKt.setOf(new String[]{"tegak", "bebas"}));
                    activity.updateOrientation();
                    activity.sendScreenInfo();
                    return WebBridge.okResponse();
                }
                case 2: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final MainActivity activity = ((WebBridge) this.bridge).activity;
                    final String baseUrl = DeviceId.baseUrl;
                    final String session = KabarManager.requireStringMaxLength(jsonObject, "sesi", 64);
                    if (!BridgeMessages.UUID_PATTERN.matches(session)) {
                        throw new ValidationException("isi_salah");
                    }
                    final String game = KabarManager.requireStringMaxLength(jsonObject, "game", 32);
                    if (!BridgeMessages.GAME_NAME_PATTERN.matches(game)) {
                        throw new ValidationException("isi_salah");
                    }
                    final Object heartbeat = jsonObject.opt("detak");
                    if (heartbeat instanceof JSONObject) {
                        data = (JSONObject) heartbeat;
                    }
                    if (data == null) {
                        throw new ValidationException("isi_salah");
                    }
                    final String heartbeatUrl = KabarManager.requireStringMaxLength(data, "url", 512);
                    // the heartbeat may only go to this session's endpoint on the current API
                    if (!heartbeatUrl.equals(baseUrl + "/v1/sessions/" + session + "/detak")) {
                        throw new ValidationException("url_ditolak");
                    }
                    final Long requestedInterval = KabarManager.optLongField("tiapMs", data);
                    final long interval = requestedInterval != null ? requestedInterval.longValue() : 25000L;
                    if (20000L > interval || interval >= 30001L) {
                        throw new ValidationException("isi_salah");
                    }
                    final LiveInfo liveInfo = new LiveInfo(session, game, heartbeatUrl, interval);
                    activity.setKeepScreenOn(true);
                    DeviceId.liveSession = liveInfo;
                    try {
                        activity.startForegroundService(new Intent(activity, LayananLive.class));
                    } catch (Exception ex) {
                        Log.w("DGHP", "layanan latar tidak bisa dimulai: ".concat(ex.getClass().getSimpleName()));
                        final JSONObject event = new JSONObject().put("aktif", false)
                                .put("galat", ex.getClass().getSimpleName());
                        EventLogger.logNative("fgs", event);
                    }
                    activity.updateOrientation();
                    activity.sendScreenInfo();
                    return WebBridge.okResponse();
                }
                case 3: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final MainActivity activity = ((WebBridge) this.bridge).activity;
                    final Boolean kabar = KabarManager.optBooleanField("kabar", jsonObject);
                    final boolean notify = kabar != null ? kabar.booleanValue() : false;
                    activity.setKeepScreenOn(false);
                    final SpeechPlayer speechPlayer = activity.speechPlayer;
                    if (speechPlayer != null) {
                        speechPlayer.stop();
                    }
                    if (notify && !activity.resumed) {
                        i = 1;
                    }
                    DeviceId.liveSession = null;
                    final LayananLive service = LayananLive.instance;
                    if (service != null) {
                        service.stopLive("selesai");
                    }
                    if (i != 0 && KabarManager.canPostNotifications(activity)) {
                        KabarManager.createNotificationChannels(activity);
                        final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 1,
                                new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "kabar");
                        builder.setSmallIcon(R.drawable.ic_notif);
                        builder.setContentTitle(activity.getString(R.string.app_name));
                        builder.setContentText(activity.getString(R.string.notif_selesai));
                        builder.setContentIntent(pendingIntent);
                        builder.setAutoCancel(true);
                        builder.setSilent(true);
                        builder.setCategory("status");
                        final Notification notification = builder.build();
                        try {
                            NotificationManagerCompat.from(activity).notify(7102, notification);
                        } catch (SecurityException ex) {}
                    }
                    activity.updateOrientation();
                    activity.sendScreenInfo();
                    return WebBridge.okResponse();
                }
                case 4: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    ExternalLinks.openUrl(webBridge.activity, KabarManager.requireStringMaxLength(jsonObject, "url", 4096));
                    return WebBridge.okResponse();
                }
                case 5: {
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    final JSONObject okResponse = WebBridge.okResponse();
                    final MainActivity activity = webBridge.activity;
                    final PackageManager packageManager = activity.getPackageManager();
                    final Iterator iterator = ExternalLinks.TIKTOK_PACKAGES.iterator();
                    String method;
                    // first installed app that can be launched wins, otherwise the website
                    while (true) {
                        if (!iterator.hasNext()) {
                            ExternalLinks.openUrl(activity, "https://www.tiktok.com/");
                            method = "web";
                            break;
                        }
                        final Intent launchIntent = packageManager.getLaunchIntentForPackage((String) iterator.next());
                        if (launchIntent == null) {
                            continue;
                        }
                        try {
                            activity.startActivity(launchIntent);
                            method = "aplikasi";
                        } catch (ActivityNotFoundException | SecurityException ex) {
                            continue;
                        }
                        break;
                    }
                    return okResponse.put("cara", method);
                }
                case 6: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final Continuation continuation = (Continuation) completion;
                    return ((WebBridge) this.bridge).permissionStatus(jsonObject, continuation);
                }
                case 7: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    final String kind = KabarManager.requireStringIn(jsonObject, "jenis",
                            SetsKt.setOf(new String[]{"aplikasi", "notifikasi", "janganGanggu", "baterai"}));
                    final Context context = webBridge.activity;
                    final String packageName = context.getPackageName();
                    final int kindHash = kind.hashCode();
                    List intents;
                    // settings screens to try, in order, for the requested kind
                    chooseIntents: {
                        if (kindHash != -1179029275) {
                            if (kindHash != -331674838 ? kindHash == 1062277656 && kind.equals("aplikasi")
                                    : kind.equals("baterai")) {
                                intents = CollectionsKt.listOf(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", packageName, null)));
                                break chooseIntents;
                            }
                        } else if (kind.equals("notifikasi")) {
                            final Intent[] candidates = new Intent[2];
                            candidates[0] = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", packageName);
                            candidates[1] = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.fromParts("package", packageName, null));
                            intents = CollectionsKt.listOf(candidates);
                            break chooseIntents;
                        }
                        intents = CollectionsKt.listOf(new Intent[]{new Intent("android.settings.ZEN_MODE_SETTINGS"),
                                new Intent("android.settings.ZEN_MODE_PRIORITY_SETTINGS"),
                                new Intent("android.settings.SOUND_SETTINGS")});
                    }
                    for (final Intent intent : (List<Intent>) intents) {
                        try {
                            context.startActivity(intent);
                            return WebBridge.okResponse();
                        } catch (ActivityNotFoundException | SecurityException ex) {}
                    }
                    throw new ValidationException("tidak_ada");
                }
                case 8: {
                    final Continuation continuation = (Continuation) completion;
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    return BuildersKt.withContext(Dispatchers.getIO(), new DeviceStatusTask(webBridge, null, 2), continuation);
                }
                case 9: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final String source = KabarManager.requireStringIn(jsonObject, "s", SetsKt.setOf(new String[]{"ui", "game"}));
                    final String key = KabarManager.requireStringMaxLength(jsonObject, "k", 64);
                    final Pattern keyPattern = Pattern.compile("^[A-Za-z0-9_.-]{1,64}$");
                    if (!keyPattern.matcher(key).matches()) {
                        throw new ValidationException("isi_salah");
                    }
                    final Object value = jsonObject.opt("data");
                    if (value != null && !value.equals(JSONObject.NULL)) {
                        if (!(value instanceof JSONObject)) {
                            throw new ValidationException("isi_salah");
                        }
                        data = (JSONObject) value;
                    }
                    if (data != null && data.toString().length() > 16384) {
                        throw new ValidationException("terlalu_besar");
                    }
                    final ThemeStore rateLimiter = EventLogger.rateLimiter;
                    final long now = System.currentTimeMillis();
                    Pair verdict;
                    // at most 100 events per source in a 10 s window; dropped ones are counted and reported later
                    synchronized (rateLimiter) {
                        final Long windowStart = (Long) ((HashMap) rateLimiter.first).get(source);
                        int dropped;
                        if (windowStart != null && now - windowStart < 10000L) {
                            dropped = 0;
                        } else {
                            final Integer droppedBefore = (Integer) ((HashMap) rateLimiter.third).remove(source);
                            if (droppedBefore != null) {
                                dropped = droppedBefore;
                            } else {
                                dropped = 0;
                            }
                            ((HashMap) rateLimiter.first).put(source, now);
                            ((HashMap) rateLimiter.second).put(source, 0);
                        }
                        final Integer countBefore = (Integer) ((HashMap) rateLimiter.second).get(source);
                        final int count = (countBefore != null ? countBefore.intValue() : 0) + 1;
                        ((HashMap) rateLimiter.second).put(source, count);
                        if (count > 100) {
                            final HashMap droppedCounts = (HashMap) rateLimiter.third;
                            final Integer droppedCount = (Integer) droppedCounts.get(source);
                            droppedCounts.put(source, (droppedCount != null ? droppedCount.intValue() : 0) + 1);
                            verdict = new Pair(Boolean.FALSE, Integer.valueOf(dropped));
                        } else {
                            verdict = new Pair(Boolean.TRUE, Integer.valueOf(dropped));
                        }
                    }
                    final boolean accepted = (Boolean) verdict.getFirst();
                    final int droppedTotal = ((Number) verdict.getSecond()).intValue();
                    if (droppedTotal > 0) {
                        final JSONObject event = new JSONObject().put("sumber", source).put("baris", droppedTotal);
                        EventLogger.logNative("dibuang", event);
                    }
                    if (accepted) {
                        EventLogger.log(source, key, data);
                    }
                    return WebBridge.okResponse();
                }
                case 10: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    final String api = KabarManager.optStringMaxLength(jsonObject, "api", 256);
                    if (api != null) {
                        final String trimmed = StringsKt.trim(api).toString();
                        if (trimmed != null) {
                            final String withoutSlash = StringsKt.trimEnd(trimmed, new char[]{'/'});
                            if (withoutSlash != null && withoutSlash.equals(DeviceId.baseUrl)) {
                                text = withoutSlash;
                            }
                        }
                    }
                    if (text != null) {
                        DeviceId.baseUrl = text;
                    }
                    final MainActivity activity = webBridge.activity;
                    final ActionTask action = new ActionTask(webBridge, 0);
                    activity.mainHandler.post(action::invoke);
                    if (api != null && text == null) {
                        throw new ValidationException("api_ditolak");
                    }
                    return webBridge.buildInfo();
                }
                case 11: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    final String content = KabarManager.requireStringMaxLength(jsonObject, "teks", 10000);
                    final ClipboardManager clipboardManager = webBridge.activity.getSystemService(ClipboardManager.class);
                    if (clipboardManager == null) {
                        throw new ValidationException("gagal");
                    }
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("ExampleApp", content));
                    return WebBridge.okResponse();
                }
                case 12: {
                    final Context context = ((WebBridge) this.bridge).activity;
                    final ClipboardManager clipboardManager = context.getSystemService(ClipboardManager.class);
                    if (clipboardManager == null) {
                        throw new ValidationException("kosong");
                    }
                    final ClipData primaryClip = clipboardManager.getPrimaryClip();
                    if (primaryClip != null && primaryClip.getItemCount() > 0) {
                        final CharSequence clipText = primaryClip.getItemAt(0).coerceToText(context);
                        if (clipText != null) {
                            text = clipText.toString();
                        }
                    }
                    // only return the clipboard text if it holds something besides whitespace
                    if (text != null) {
                        for (; i < text.length(); i++) {
                            final char ch = text.charAt(i);
                            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                                return new JSONObject().put("teks", StringsKt.take(text, 10000));
                            }
                        }
                    }
                    throw new ValidationException("kosong");
                }
                case 13: {
                    final Continuation continuation = (Continuation) completion;
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    return UpdateChecker.INSTANCE.checkForUpdate(webBridge.activity, continuation);
                }
                case 14: {
                    ((WebBridge) this.bridge).activity.moveTaskToBack(true);
                    return WebBridge.okResponse();
                }
                case 15: {
                    throw new ValidationException("tidak_ada");
                }
                case 16: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final Context context = ((WebBridge) this.bridge).activity;
                    final Object titleValue = jsonObject.opt("judul");
                    String title;
                    if (titleValue instanceof String) {
                        title = (String) titleValue;
                    } else {
                        title = null;
                    }
                    if (title == null) {
                        throw new ValidationException("isi_salah");
                    }
                    final String cleanTitle = KabarManager.cleanText(title, 80);
                    if (cleanTitle.length() == 0 || title.length() > 200) {
                        throw new ValidationException("isi_salah");
                    }
                    final Object bodyValue = jsonObject.opt("isi");
                    if (bodyValue != null && !bodyValue.equals(JSONObject.NULL) && !(bodyValue instanceof String)) {
                        throw new ValidationException("isi_salah");
                    }
                    final String cleanBody = KabarManager.cleanText(bodyValue instanceof String ? (String) bodyValue : null, 240);
                    final Object linkValue = jsonObject.opt("tautan");
                    if (linkValue != null && !linkValue.equals(JSONObject.NULL) && !linkValue.equals("")) {
                        if (!(linkValue instanceof String)) {
                            throw new ValidationException("isi_salah");
                        }
                        text = ExternalLinks.sanitizeUrl((String) linkValue);
                        if (text == null) {
                            throw new ValidationException("url_ditolak");
                        }
                    }
                    final String cleanId = KabarManager.cleanText(jsonObject.optString("id"), 64);
                    final String itemId = cleanId.length() == 0 ? "u:" + cleanTitle.hashCode() : cleanId;
                    final FeedItem item = new FeedItem(itemId, cleanTitle, cleanBody, text);
                    JSONObject response;
                    if (!context.getApplicationContext().getSharedPreferences("dg_kabar", Context.MODE_PRIVATE).getBoolean("aktif", false)) {
                        response = WebBridge.okResponse().put("tampil", false).put("alasan", "mati");
                    } else {
                        if (DeviceId.hasLiveSession()) {
                            response = WebBridge.okResponse().put("tampil", false).put("alasan", "live");
                        } else {
                            final boolean shown = KabarManager.showKabarNotification(context, item);
                            response = WebBridge.okResponse().put("tampil", shown).put("alasan", shown ? JSONObject.NULL : "izin");
                        }
                    }
                    return response;
                }
                case 17: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final Continuation continuation = (Continuation) completion;
                    return ((WebBridge) this.bridge).saveSession(jsonObject, continuation);
                }
                case 18: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    final Object textValue = jsonObject.opt("teks");
                    String rawText;
                    if (textValue instanceof String) {
                        rawText = (String) textValue;
                    } else {
                        rawText = null;
                    }
                    if (rawText == null) {
                        throw new ValidationException("isi_salah");
                    }
                    final Pattern controlChars = Pattern.compile("[\\u0000-\\u001f\\u007f]+");
                    final String cleaned = controlChars.matcher(rawText).replaceAll(" ");
                    final String spoken = StringsKt.take(StringsKt.trim(cleaned).toString(), 220);
                    if (spoken.length() == 0) {
                        throw new ValidationException("isi_salah");
                    }
                    final SpeechParams params = new SpeechParams(spoken,
                            KabarManager.optFloatInRange(jsonObject, "kecepatan", 0.5, 2.0),
                            KabarManager.optFloatInRange(jsonObject, "nada", 0.5, 2.0),
                            KabarManager.optFloatInRange(jsonObject, "volume", 0.0, 1.0));
                    final JSONObject okResponse = WebBridge.okResponse();
                    final MainActivity activity = webBridge.activity;
                    SpeechPlayer player = activity.speechPlayer;
                    if (player == null) {
                        player = new SpeechPlayer(activity);
                        activity.speechPlayer = player;
                    }
                    synchronized (player) {
                        if (player.pending.get() >= 8) {
                            throw new ValidationException("terlalu_besar");
                        }
                        if (!player.initFailed) {
                            tts = player.tts;
                            if (tts == null) {
                                tts = new TextToSpeech(player.context, new TtsInitListener(player));
                                player.tts = tts;
                            }
                        }
                        if (tts == null) {
                            success = false;
                        } else {
                            player.pending.incrementAndGet();
                            // speak now if the engine is ready, otherwise queue until it is
                            if (player.ready) {
                                player.speak(tts, params);
                            } else {
                                player.queue.addLast(params);
                            }
                        }
                    }
                    final JSONObject put = okResponse.put("diputar", success);
                    final MainActivity currentActivity = webBridge.activity;
                    SpeechPlayer currentPlayer = currentActivity.speechPlayer;
                    if (currentPlayer == null) {
                        currentPlayer = new SpeechPlayer(currentActivity);
                        currentActivity.speechPlayer = currentPlayer;
                    }
                    return put.put("antre", currentPlayer.pending.get());
                }
                case 19: {
                    final MainActivity activity = ((WebBridge) this.bridge).activity;
                    SpeechPlayer player = activity.speechPlayer;
                    if (player == null) {
                        player = new SpeechPlayer(activity);
                        activity.speechPlayer = player;
                    }
                    player.stop();
                    return WebBridge.okResponse();
                }
                case 20: {
                    return ((WebBridge) this.bridge).buildInfo();
                }
                case 21: {
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    final JSONObject response = new JSONObject();
                    final MainActivity activity = webBridge.activity;
                    return response.put("sidik", DeviceId.getDeviceId(activity));
                }
                case 22: {
                    final WebBridge webBridge = (WebBridge) this.bridge;
                    final JSONObject response = new JSONObject();
                    final TokenManager tokenManager = webBridge.getTokens();
                    // a token exists if one is held in memory or a non-empty token file is stored
                    if (!tokenManager.hasLogin()) {
                        success = false;
                    }
                    return response.put("ada", success);
                }
                case 23: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final Continuation continuation = (Continuation) completion;
                    return ((WebBridge) this.bridge).saveTokens(jsonObject, continuation);
                }
                case 24: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final Continuation continuation = (Continuation) completion;
                    return ((WebBridge) this.bridge).refreshAccess(jsonObject, continuation);
                }
                case 25: {
                    final Continuation continuation = (Continuation) completion;
                    return ((WebBridge) this.bridge).logout(continuation);
                }
                case 26: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    ((WebBridge) this.bridge).activity.setKeepScreenOn(KabarManager.requireOnFlag(jsonObject));
                    return WebBridge.okResponse();
                }
                default: {
                    final JSONObject jsonObject = (JSONObject) payload;
                    final Activity activity = ((WebBridge) this.bridge).activity;
                    // FLAG_SECURE blocks screenshots and screen recording
                    if (KabarManager.requireOnFlag(jsonObject)) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    return WebBridge.okResponse();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (e.g. from JSONObject.put) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
