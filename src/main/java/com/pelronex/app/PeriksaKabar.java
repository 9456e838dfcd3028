package com.pelronex.app;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import app.bridge.DeviceId;
import app.bridge.EventLogger;
import app.bridge.PeriksaJobWork;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

// Periksa kabar lewat jadwal JobService, hanya bila "aktif" di dg_kabar dan belum ada klien yang berjalan.
public final class PeriksaKabar extends JobService {
    public static final int INIT_STATE;
    /** Id jadwal JobScheduler pengecekan kabar (sama dengan KabarManager.kt). */
    public static final int JOB_ID = 7301;
    public Job job;
    public final CoroutineScope scope;

    static {
        INIT_STATE = 0;
    }

    public PeriksaKabar() {
        CoroutineContext context = SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO());
        // lengkapi konteks bila kuncinya belum ada
        scope = CoroutineScopeKt.CoroutineScope(context.get(Job.Key) == null ? context.plus(JobKt.Job(null)) : context);
    }

    @Override public final boolean onStartJob(JobParameters params) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("dg_kabar", MODE_PRIVATE);
        // Returning false tells the system there is no work, so the job ends at once.
        if (!prefs.getBoolean("aktif", false)) return false;
        // While a live session runs, nothing is started.
        if (DeviceId.hasLiveSession()) return false;
        // Proses job bisa dingin: siapkan penulis log supaya peristiwa "kabar" sampai ke berkas.
        EventLogger.INSTANCE.init(this);
        // Returning true means the work continues in the background after this method returns.
        job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new PeriksaJobWork(this, params, null));
        return true;
    }
    @Override public final boolean onStopJob(JobParameters params) { // OS ingin berhenti: batalkan pekerjaan
        Job current = job;
        if (current != null) current.cancel(null);
        // Returning true asks the system to reschedule the job after this stop.
        return true;
    }
    /**
     * The scope is cancelled before the service is torn down, so the work does not outlive it.
     */
    @Override public final void onDestroy() { CoroutineScopeKt.cancel(scope, null); super.onDestroy(); }
}
