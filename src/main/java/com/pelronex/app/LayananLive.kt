/*
 * A foreground service that keeps a live session's heartbeat running while DeviceId.liveSession
 * exists. onStartCommand first promotes the service to the foreground, then starts one heartbeat
 * coroutine per session in its own scope, or wakes the worker that is already running. The
 * companion holds the running flag, the current instance and a wake channel that runPolling reads.
 * stopLive cancels the worker, resets the state and leaves the foreground, while onDestroy cancels
 * the whole scope.
 */
package com.pelronex.app

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.bridge.ConstantProvider
import app.bridge.DeviceId
import app.bridge.EventLogger
import app.bridge.NumberSupplier
import app.bridge.UpdateChecker
import app.bridge.refreshAccess
import app.bridge.HeartbeatSender
import app.bridge.KabarManager
import sequence.StatusCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Service foreground bertipe `dataSync` yang menjaga detak sesi live tetap
 * berjalan. Notifikasi murni lokal; nama game tidak pernah masuk notifikasi.
 *
 * Kode peristiwa: `fgs`.
 */
class LayananLive : Service() {

    /**
     * This state is read from outside the service, so the fields are volatile.
     */
    companion object {
        @JvmField
        @Volatile
        var isRunning: Boolean = false

        /**
         * Set in onCreate and cleared in onDestroy, but only if it still points to this service.
         */
        @JvmField
        @Volatile
        var instance: LayananLive? = null

        /**
         * Sinyal bangun untuk worker detak yang sedang berjalan; sinyal yang
         * belum diambil ditimpa oleh yang terbaru.
         */
        val wakeSignal: Channel<Any> = Channel(1, BufferOverflow.DROP_OLDEST)

        const val NOTIF_ID = 7101

        /** Bangunkan worker detak supaya keadaan terbaru (mis. latar) segera terkirim. */
        @JvmStatic
        fun wakeHeartbeat() {
            // trySend never suspends, so this can be called from code that is not a coroutine.
            wakeSignal.trySend(Unit)
        }
    }

    /**
     * The single running heartbeat worker; it is replaced when a different session starts.
     */
    var liveJob: Job? = null
    /**
     * Compared with the live session's id to tell a repeated start for the same session from a new
     * one.
     */
    @JvmField
    var currentSessionId: String? = null
    /**
     * Selects the notification text; stopLive sets it back to false.
     */
    @JvmField
    var paused: Boolean = false
    /**
     * Because of SupervisorJob, a failing child does not cancel the scope; the scope ends only in
     * onDestroy.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Channels are created here, before onStartCommand builds the foreground notification.
     */
    override fun onCreate() {
        super.onCreate()
        EventLogger.INSTANCE.init(this)
        KabarManager.createNotificationChannels(this)
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Becomes false if startForeground throws, for example when the system refuses to start
        // the foreground service.
        var layakFgs = true
        try {
            val notification = buildNotification()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            }
        } catch (e: Exception) {
            layakFgs = false
            Log.w("DGHP", "layanan latar ditolak: ${e.javaClass.simpleName}")
            EventLogger.logNative("fgs", JSONObject().put("aktif", false).put("galat", e.javaClass.simpleName))
        }
        val live = DeviceId.liveSession
        // When there is no session the reason is "live_tidak_ada", even if the foreground start
        // also failed.
        if (!layakFgs || live == null) {
            stopLive(if (live == null) "live_tidak_ada" else "fgs_ditolak")
            // START_NOT_STICKY means the system does not recreate the service after killing it.
            return START_NOT_STICKY
        }

        isRunning = true
        val liveSebelumnya = liveJob
        // A repeated start for the same session with a worker still active only wakes that worker.
        if (currentSessionId == live.sessionId && liveSebelumnya != null && liveSebelumnya.isActive) {
            // Worker untuk sesi yang sama masih jalan: cukup bangunkan lewat
            // sinyal, tanpa memulai ulang.
            wakeSignal.trySend(Unit)
            return START_NOT_STICKY
        }
        // The old worker is cancelled before the new session's worker starts, so only one ever
        // runs.
        liveJob?.cancel()
        currentSessionId = live.sessionId
        EventLogger.logNative(
            "fgs",
            JSONObject().put("aktif", true).put("game", live.game),
        )
        liveJob = scope.launch { runHeartbeat() }
        return START_NOT_STICKY
    }

    /**
     * Called by the system when the foreground service type reaches its time limit. If
     * liveCallback is null, the event is only logged.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        // Batas waktu layanan latar dari sistem: beri tahu web, catat, lalu
        // hentikan layanan.
        DeviceId.liveCallback?.invoke("detak", JSONObject().put("ok", false).put("kode", "batas_waktu"))
        EventLogger.logNative("detak", JSONObject().put("ok", false).put("kode", "batas_waktu"))
        stopLive("batas_waktu")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Aplikasi ditutup dari daftar tugas: sesi live ikut dihentikan.
        stopLive("tugas_ditutup")
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Cancelling the scope also cancels liveJob. The log line appears only if stopLive has not
        // already logged and cleared isRunning.
        scope.cancel()
        if (isRunning) {
            EventLogger.logNative("fgs", JSONObject().put("aktif", false).put("sebab", "dihancurkan"))
        }
        isRunning = false
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    /**
     * Menjalankan detak selama scope hidup dan sesi live masih ada; galat
     * biasa dicatat lalu dicoba lagi setelah 5 detik.
     */
    suspend fun runHeartbeat() {
        // The runner is built once per worker; its refresh lambda passes the force flag on to
        // refreshAccess with this store.
        val tokens = UpdateChecker.getStore(this)
        val runner = HeartbeatSender(
            ConstantProvider(0),
            ConstantProvider(1),
            { force: Boolean -> refreshAccess(tokens, force) },
            NumberSupplier(0, this),
            DeviceId.httpClient,
        )
        // The loop ends when runPolling returns normally, when the scope is cancelled, or when the
        // session is gone.
        while (true) {
            if (!scope.isActive) {
                return
            }
            if (DeviceId.liveSession == null) {
                return
            }
            try {
                runner.runPolling(wakeSignal, StatusCallback(1, this))
                return
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled worker does not fall into the retry
                // delay.
                throw e
            } catch (e: Exception) {
                Log.w("DGHP", "detak terganggu: ${e.javaClass.simpleName}")
                EventLogger.logNative(
                    "galat",
                    JSONObject().put("sebab", "detak").put("jenis", e.javaClass.simpleName),
                )
                delay(5000L)
            }
        }
    }

    /**
     * Calling this a second time logs nothing, because isRunning is already false. stopSelf ends
     * the service, which leads to onDestroy.
     */
    fun stopLive(sebab: String) {
        liveJob?.cancel()
        liveJob = null
        if (isRunning) {
            EventLogger.logNative("fgs", JSONObject().put("aktif", false).put("sebab", sebab))
        }
        isRunning = false
        currentSessionId = null
        paused = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    fun buildNotification(): Notification {
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. SINGLE_TOP
        // with REORDER_TO_FRONT brings an existing activity forward instead of stacking a new one.
        val bukaApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Teks dari string resource tanpa interpolasi, sehingga nama game
        // tidak masuk notifikasi.
        val teks = getString(if (paused) R.string.notif_tunda else R.string.notif_live)
        // The notification uses the "live" channel. It is ongoing, silent and low priority, and
        // FOREGROUND_SERVICE_IMMEDIATE shows it without the system's usual display delay.
        return NotificationCompat.Builder(this, "live")
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(teks)
            .setStyle(NotificationCompat.BigTextStyle().bigText(teks))
            .setContentIntent(bukaApp)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setShowWhen(false)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()
    }

}
