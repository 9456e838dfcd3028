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

import app.bridge.UpdateChecker;

import com.pelronex.app.LayananLive;
import com.pelronex.app.MainActivity;
import com.pelronex.app.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class BridgeDispatcher extends u0.f_2 implements t0.p {
    public final int caseId;

    public BridgeDispatcher(final int arity, final Object receiver, final Class owner, final String name,
            final String signature, final int flags, final int extra, final int caseId) {
        super(arity, receiver, owner, name, signature, flags, extra);
        this.caseId = caseId;
    }

    @Override
    public final Object c(final Object o, final Object o1) {
        try {
            boolean success = true;
            JSONObject data = null;
            TextToSpeech tts = null;
            String text = null;
            int i = 0;
            switch (this.caseId) {
                case 0: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final MainActivity activity = ((WebBridge) this.b).activity;
                    activity.systemBarsHidden = KabarManager.requireOnFlag(jsonObject);
                    activity.updateSystemBars();
                    return WebBridge.okResponse();
                }
                case 1: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final MainActivity activity = ((WebBridge) this.b).activity;
                    activity.orientation = KabarManager.requireStringIn(jsonObject, "nilai",
                            l1.b_2.s(new String[]{"tegak", "bebas"}));
                    activity.updateOrientation();
                    activity.sendScreenInfo();
                    return WebBridge.okResponse();
                }
                case 2: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final MainActivity activity = ((WebBridge) this.b).activity;
                    final BridgeRules rules = BridgeRules.INSTANCE;
                    final DeviceId instance = DeviceId.INSTANCE;
                    final String baseUrl = DeviceId.baseUrl;
                    final String session = KabarManager.requireStringMaxLength(jsonObject, "sesi", 64);
                    if (!BridgeRules.UUID_PATTERN.c(session)) {
                        throw new BridgeError("isi_salah");
                    }
                    final String game = KabarManager.requireStringMaxLength(jsonObject, "game", 32);
                    if (!BridgeRules.SLUG_PATTERN.c(game)) {
                        throw new BridgeError("isi_salah");
                    }
                    final Object heartbeat = jsonObject.opt("detak");
                    if (heartbeat instanceof JSONObject) {
                        data = (JSONObject) heartbeat;
                    }
                    if (data == null) {
                        throw new BridgeError("isi_salah");
                    }
                    final String heartbeatUrl = KabarManager.requireStringMaxLength(data, "url", 512);
                    // the heartbeat may only go to this session's endpoint on the current API
                    if (!heartbeatUrl.equals(baseUrl + "/v1/sessions/" + session + "/detak")) {
                        throw new BridgeError("url_ditolak");
                    }
                    final Long optLongField = KabarManager.optLongField("tiapMs", data);
                    final long interval = optLongField != null ? optLongField.longValue() : 25000L;
                    if (20000L > interval || interval >= 30001L) {
                        throw new BridgeError("isi_salah");
                    }
                    final LiveInfo liveInfo = new LiveInfo(session, game, heartbeatUrl, interval);
                    activity.setKeepScreenOn(true);
                    final boolean isRunning = LayananLive.isRunning;
                    DeviceId.liveInfo = liveInfo;
                    try {
                        activity.startForegroundService(new Intent(activity, LayananLive.class));
                    } catch (Exception ex) {
                        Log.w("DGHP", "layanan latar tidak bisa dimulai: ".concat(ex.getClass().getSimpleName()));
                        final EventLogger logger = EventLogger.INSTANCE;
                        final JSONObject event = new JSONObject().put("aktif", false)
                                .put("galat", ex.getClass().getSimpleName());
                        EventLogger.ikut("fgs", event);
                    }
                    activity.updateOrientation();
                    activity.sendScreenInfo();
                    return WebBridge.okResponse();
                }
                case 3: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final MainActivity activity = ((WebBridge) this.b).activity;
                    final Boolean kabar = KabarManager.optBooleanField("kabar", jsonObject);
                    final boolean notify = kabar != null ? kabar.booleanValue() : false;
                    activity.setKeepScreenOn(false);
                    final SpeechPlayer speechPlayer = activity.speechPlayer;
                    if (speechPlayer != null) {
                        speechPlayer.stop();
                    }
                    final boolean isRunning = LayananLive.isRunning;
                    if (notify && !activity.activityStarted) {
                        i = 1;
                    }
                    final DeviceId instance = DeviceId.INSTANCE;
                    DeviceId.liveInfo = null;
                    final LayananLive service = LayananLive.instance;
                    if (service != null) {
                        service.stopLive("selesai");
                    }
                    if (i != 0 && KabarManager.canPostNotifications(activity)) {
                        KabarManager.createNotificationChannels(activity);
                        final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 1,
                                new Intent(activity, MainActivity.class).addFlags(537001984), 201326592);
                        final m.a_2 builder = new m.a_2(activity, "kabar");
                        builder.q.icon = R.drawable.ic_notif;
                        builder.e = m.a_2.b(activity.getString(R.string.app_name));
                        builder.f = m.a_2.b(activity.getString(R.string.notif_selesai));
                        builder.g = pendingIntent;
                        builder.c(16);
                        builder.r = true;
                        builder.k = "status";
                        final Notification notification = builder.a();
                        try {
                            new m.g_2(activity).a(7102, notification);
                        } catch (SecurityException ex) {}
                    }
                    activity.updateOrientation();
                    activity.sendScreenInfo();
                    return WebBridge.okResponse();
                }
                case 4: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final WebBridge webBridge = (WebBridge) this.b;
                    final Set allowedHosts = ExternalLinks.ALLOWED_HOSTS;
                    ExternalLinks.openUrl(webBridge.activity, KabarManager.requireStringMaxLength(jsonObject, "url", 4096));
                    return WebBridge.okResponse();
                }
                case 5: {
                    final WebBridge webBridge = (WebBridge) this.b;
                    final JSONObject okResponse = WebBridge.okResponse();
                    final Set allowedHosts = ExternalLinks.ALLOWED_HOSTS;
                    final MainActivity activity = webBridge.activity;
                    final PackageManager packageManager = activity.getPackageManager();
                    final Iterator iterator = ExternalLinks.BLOCKED_APPS.iterator();
                    String method;
                    // first installed app that can be launched wins, otherwise the website
                    while (true) {
                        if (!iterator.hasNext()) {
                            ExternalLinks.openUrl(activity, "https://www.tiktok.com/");
                            method = "web";
                            break;
                        }
                        final Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage((String) iterator.next());
                        if (launchIntentForPackage == null) {
                            continue;
                        }
                        try {
                            activity.startActivity(launchIntentForPackage);
                            method = "aplikasi";
                        } catch (ActivityNotFoundException | SecurityException ex) {
                            continue;
                        }
                        break;
                    }
                    return okResponse.put("cara", method);
                }
                case 6: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final k0.c_2 continuation = (k0.c_2) o1;
                    return WebBridge.getPermissionStatus((WebBridge) this.b, jsonObject, continuation);
                }
                case 7: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final WebBridge webBridge = (WebBridge) this.b;
                    final String kind = KabarManager.requireStringIn(jsonObject, "jenis",
                            l1.b_2.s(new String[]{"aplikasi", "notifikasi", "janganGanggu", "baterai"}));
                    final Context context = webBridge.activity;
                    final String packageName = context.getPackageName();
                    final int hashCode = kind.hashCode();
                    List intents;
                    // settings screens to try, in order, for the requested kind
                    chooseIntents: {
                        if (hashCode != -1179029275) {
                            if (hashCode != -331674838 ? hashCode == 1062277656 && kind.equals("aplikasi")
                                    : kind.equals("baterai")) {
                                intents = l1.b_2.m(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", packageName, null)));
                                break chooseIntents;
                            }
                        } else if (kind.equals("notifikasi")) {
                            final Intent[] candidates = new Intent[2];
                            candidates[0] = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", packageName);
                            candidates[1] = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.fromParts("package", packageName, null));
                            intents = j0.h_2.v(candidates);
                            break chooseIntents;
                        }
                        intents = j0.h_2.v(new Intent[]{new Intent("android.settings.ZEN_MODE_SETTINGS"),
                                new Intent("android.settings.ZEN_MODE_PRIORITY_SETTINGS"),
                                new Intent("android.settings.SOUND_SETTINGS")});
                    }
                    for (final Intent intent : (List<Intent>) intents) {
                        try {
                            context.startActivity(intent);
                            return WebBridge.okResponse();
                        } catch (ActivityNotFoundException | SecurityException ex) {}
                    }
                    throw new BridgeError("tidak_ada");
                }
                case 8: {
                    final k0.c_2 continuation = (k0.c_2) o1;
                    final WebBridge webBridge = (WebBridge) this.b;
                    final j1.e_2 dispatcher = c1.e0_2.a;
                    return c1.x_2.p(j1.d_2.c, new DeviceStatusTask(webBridge, null, 2), continuation);
                }
                case 9: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final String source = KabarManager.requireStringIn(jsonObject, "s", l1.b_2.s(new String[]{"ui", "game"}));
                    final String key = KabarManager.requireStringMaxLength(jsonObject, "k", 64);
                    final Pattern compile = Pattern.compile("^[A-Za-z0-9_.-]{1,64}$");
                    if (!compile.matcher(key).matches()) {
                        throw new BridgeError("isi_salah");
                    }
                    final Object value = jsonObject.opt("data");
                    if (value != null && !value.equals(JSONObject.NULL)) {
                        if (!(value instanceof JSONObject)) {
                            throw new BridgeError("isi_salah");
                        }
                        data = (JSONObject) value;
                    }
                    if (data != null && data.toString().length() > 16384) {
                        throw new BridgeError("terlalu_besar");
                    }
                    final EventLogger logger = EventLogger.INSTANCE;
                    final c0.h_2 rateLimiter = EventLogger.rateLimiter;
                    final long now = System.currentTimeMillis();
                    i0.b_2 verdict;
                    // at most 100 events per source in a 10 s window; dropped ones are counted and reported later
                    synchronized (rateLimiter) {
                        final Long windowStart = (Long) ((HashMap) rateLimiter.a).get(source);
                        int dropped;
                        if (windowStart != null && now - windowStart < 10000L) {
                            dropped = 0;
                        } else {
                            final Integer droppedBefore = (Integer) ((HashMap) rateLimiter.c).remove(source);
                            if (droppedBefore != null) {
                                dropped = droppedBefore;
                            } else {
                                dropped = 0;
                            }
                            ((HashMap) rateLimiter.a).put(source, now);
                            ((HashMap) rateLimiter.b).put(source, 0);
                        }
                        final Integer countBefore = (Integer) ((HashMap) rateLimiter.b).get(source);
                        final int count = (countBefore != null ? countBefore.intValue() : 0) + 1;
                        ((HashMap) rateLimiter.b).put(source, count);
                        if (count > 100) {
                            final HashMap droppedCounts = (HashMap) rateLimiter.c;
                            final Integer droppedCount = (Integer) droppedCounts.get(source);
                            droppedCounts.put(source, (droppedCount != null ? droppedCount.intValue() : i) + 1);
                            verdict = new i0.b_2(Boolean.FALSE, Integer.valueOf(dropped));
                        } else {
                            verdict = new i0.b_2(Boolean.TRUE, Integer.valueOf(dropped));
                        }
                    }
                    final boolean accepted = (Boolean) verdict.a;
                    final int droppedTotal = ((Number) verdict.b).intValue();
                    if (droppedTotal > 0) {
                        final JSONObject event = new JSONObject().put("sumber", source).put("baris", droppedTotal);
                        EventLogger.ikut("dibuang", event);
                    }
                    if (accepted) {
                        EventLogger.sadar(source, key, data);
                    }
                    return WebBridge.okResponse();
                }
                case 10: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final WebBridge webBridge = (WebBridge) this.b;
                    final String api = KabarManager.optStringMaxLength(jsonObject, "api", 256);
                    if (api != null) {
                        final BridgeRules rules = BridgeRules.INSTANCE;
                        final String trimmed = b1.f_2.K(api).toString();
                        if (trimmed != null) {
                            final String withoutSlash = b1.f_2.L(trimmed, '/');
                            if (withoutSlash != null && withoutSlash.equals("https://api.service.example")) {
                                text = withoutSlash;
                            }
                        }
                    }
                    if (text != null) {
                        final DeviceId instance = DeviceId.INSTANCE;
                        DeviceId.baseUrl = text;
                    }
                    final MainActivity activity = webBridge.activity;
                    final ActionTask action = new ActionTask(webBridge, 0);
                    activity.mainHandler.post(new c.h_2(2, action));
                    if (api != null && text == null) {
                        throw new BridgeError("api_ditolak");
                    }
                    return webBridge.buildInfo();
                }
                case 11: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final WebBridge webBridge = (WebBridge) this.b;
                    final String content = KabarManager.requireStringMaxLength(jsonObject, "teks", 10000);
                    final ClipboardManager clipboardManager = webBridge.activity.getSystemService(ClipboardManager.class);
                    if (clipboardManager == null) {
                        throw new BridgeError("gagal");
                    }
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("ExampleApp", content));
                    return WebBridge.okResponse();
                }
                case 12: {
                    final Context context = ((WebBridge) this.b).activity;
                    final ClipboardManager clipboardManager = context.getSystemService(ClipboardManager.class);
                    if (clipboardManager == null) {
                        throw new BridgeError("kosong");
                    }
                    final ClipData primaryClip = clipboardManager.getPrimaryClip();
                    if (primaryClip != null && primaryClip.getItemCount() > 0) {
                        final CharSequence coerceToText = primaryClip.getItemAt(0).coerceToText(context);
                        if (coerceToText != null) {
                            text = coerceToText.toString();
                        }
                    }
                    // only return the clipboard text if it holds something besides whitespace
                    if (text != null) {
                        for (; i < text.length(); i++) {
                            final char char1 = text.charAt(i);
                            if (!Character.isWhitespace(char1) && !Character.isSpaceChar(char1)) {
                                return new JSONObject().put("teks", b1.f_2.J(text, 10000));
                            }
                        }
                    }
                    throw new BridgeError("kosong");
                }
                case 13: {
                    final k0.c_2 continuation = (k0.c_2) o1;
                    final WebBridge webBridge = (WebBridge) this.b;
                    return UpdateChecker.check(webBridge.activity, continuation);
                }
                case 14: {
                    ((WebBridge) this.b).activity.moveTaskToBack(true);
                    return WebBridge.okResponse();
                }
                case 15: {
                    throw new BridgeError("tidak_ada");
                }
                case 16: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final Context context = ((WebBridge) this.b).activity;
                    final Object titleValue = jsonObject.opt("judul");
                    String title;
                    if (titleValue instanceof String) {
                        title = (String) titleValue;
                    } else {
                        title = null;
                    }
                    if (title == null) {
                        throw new BridgeError("isi_salah");
                    }
                    final String cleanTitle = KabarManager.cleanText(title, 80);
                    if (cleanTitle.length() == 0 || title.length() > 200) {
                        throw new BridgeError("isi_salah");
                    }
                    final Object bodyValue = jsonObject.opt("isi");
                    if (bodyValue != null && !bodyValue.equals(JSONObject.NULL) && !(bodyValue instanceof String)) {
                        throw new BridgeError("isi_salah");
                    }
                    final String cleanBody = KabarManager.cleanText(bodyValue instanceof String ? (String) bodyValue : null, 240);
                    final Object linkValue = jsonObject.opt("tautan");
                    if (linkValue != null && !linkValue.equals(JSONObject.NULL) && !linkValue.equals("")) {
                        if (!(linkValue instanceof String)) {
                            throw new BridgeError("isi_salah");
                        }
                        final Set allowedHosts = ExternalLinks.ALLOWED_HOSTS;
                        text = ExternalLinks.sanitizeUrl((String) linkValue);
                        if (text == null) {
                            throw new BridgeError("url_ditolak");
                        }
                    }
                    final String cleanId = KabarManager.cleanText(jsonObject.optString("id"), 64);
                    final String itemId = cleanId.length() == 0 ? "u:" + cleanTitle.hashCode() : cleanId;
                    final FeedItem item = new FeedItem(itemId, cleanTitle, cleanBody, text);
                    JSONObject put;
                    if (!context.getApplicationContext().getSharedPreferences("dg_kabar", 0).getBoolean("aktif", false)) {
                        put = WebBridge.okResponse().put("tampil", false).put("alasan", "mati");
                    } else {
                        final DeviceId instance = DeviceId.INSTANCE;
                        if (DeviceId.hasClient()) {
                            put = WebBridge.okResponse().put("tampil", false).put("alasan", "live");
                        } else {
                            final boolean shown = KabarManager.showKabarNotification(context, item);
                            put = WebBridge.okResponse().put("tampil", shown).put("alasan", shown ? JSONObject.NULL : "izin");
                        }
                    }
                    return put;
                }
                case 17: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final k0.c_2 continuation = (k0.c_2) o1;
                    return WebBridge.getPushStatus((WebBridge) this.b, jsonObject, continuation);
                }
                case 18: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final WebBridge webBridge = (WebBridge) this.b;
                    final Object textValue = jsonObject.opt("teks");
                    String rawText;
                    if (textValue instanceof String) {
                        rawText = (String) textValue;
                    } else {
                        rawText = null;
                    }
                    if (rawText == null) {
                        throw new BridgeError("isi_salah");
                    }
                    final Pattern compile = Pattern.compile("[\\u0000-\\u001f\\u007f]+");
                    final String replaceAll = compile.matcher(rawText).replaceAll(" ");
                    final String spoken = b1.f_2.J(b1.f_2.K(replaceAll).toString(), 220);
                    if (spoken.length() == 0) {
                        throw new BridgeError("isi_salah");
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
                            throw new BridgeError("terlalu_besar");
                        }
                        if (!player.released) {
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
                    final MainActivity activity = ((WebBridge) this.b).activity;
                    SpeechPlayer player = activity.speechPlayer;
                    if (player == null) {
                        player = new SpeechPlayer(activity);
                        activity.speechPlayer = player;
                    }
                    player.stop();
                    return WebBridge.okResponse();
                }
                case 20: {
                    return ((WebBridge) this.b).buildInfo();
                }
                case 21: {
                    final WebBridge webBridge = (WebBridge) this.b;
                    final JSONObject response = new JSONObject();
                    final MainActivity activity = webBridge.activity;
                    final DeviceId instance = DeviceId.INSTANCE;
                    return response.put("sidik", DeviceId.getDeviceId(activity));
                }
                case 22: {
                    final WebBridge webBridge = (WebBridge) this.b;
                    final JSONObject response = new JSONObject();
                    final TokenManager tokenManager = (TokenManager) webBridge.dispatcher.a();
                    // a token exists if one is held in memory or a non-empty token file is stored
                    if (tokenManager.cachedToken == null) {
                        final File tokenFile = (File) tokenManager.storage.a;
                        if (!tokenFile.isFile() || tokenFile.length() <= 0L) {
                            success = false;
                        }
                    }
                    return response.put("ada", success);
                }
                case 23: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final k0.c_2 continuation = (k0.c_2) o1;
                    return WebBridge.saveTokens((WebBridge) this.b, jsonObject, continuation);
                }
                case 24: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final k0.c_2 continuation = (k0.c_2) o1;
                    return WebBridge.handleTokenResponse((WebBridge) this.b, jsonObject, continuation);
                }
                case 25: {
                    final k0.c_2 continuation = (k0.c_2) o1;
                    return WebBridge.fetchStatus((WebBridge) this.b, continuation);
                }
                case 26: {
                    final JSONObject jsonObject = (JSONObject) o;
                    ((WebBridge) this.b).activity.setKeepScreenOn(KabarManager.requireOnFlag(jsonObject));
                    return WebBridge.okResponse();
                }
                default: {
                    final JSONObject jsonObject = (JSONObject) o;
                    final Activity activity = ((WebBridge) this.b).activity;
                    // FLAG_SECURE blocks screenshots and screen recording
                    if (KabarManager.requireOnFlag(jsonObject)) {
                        activity.getWindow().addFlags(8192);
                    } else {
                        activity.getWindow().clearFlags(8192);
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
