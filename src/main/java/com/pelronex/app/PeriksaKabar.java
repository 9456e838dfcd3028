package com.pelronex.app;

import a.a_2;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import app.bridge.DeviceId;
import app.bridge.PeriksaJobWork;

import app.dispatch.a1_2;
import app.dispatch.g1_2;
import app.dispatch.h1_2;
import app.dispatch.s_2;
import app.dispatch.u0_2;
import app.dispatch.x_2;

import h1.c_2;

import j1.d_2;

import k0.h_2;

// Periksa kabar lewat jadwal JobService, hanya bila "aktif" di dg_kabar dan belum ada klien yang berjalan.
public final class PeriksaKabar extends JobService {
    public static final int INIT_STATE;
    public g1_2 job;
    public final c_2 scope;

    static {
        INIT_STATE = 0;
    }

    public PeriksaKabar() {
        h_2 context = a_2.l(new h1_2(), d_2.c);
        // lengkapi konteks bila kuncinya belum ada
        scope = new c_2(context.c(s_2.b) == null ? context.i(new u0_2()) : context);
    }

    @Override public final boolean onStartJob(JobParameters params) {
        SharedPreferences p = getApplicationContext().getSharedPreferences("dg_kabar", 0);
        // Returning false tells the system there is no work, so the job ends at once.
        if (!p.getBoolean("aktif", false)) return false;
        // While a client is already attached, nothing is started.
        if (DeviceId.hasClient()) return false;
        // Returning true means the work continues in the background after this method returns.
        job = x_2.j(scope, null, new PeriksaJobWork(this, params, null), 3);
        return true;
    }
    @Override public final boolean onStopJob(JobParameters params) { // OS ingin berhenti: batalkan pekerjaan
        a1_2 current = job;
        if (current != null) current.l(null);
        // Returning true asks the system to reschedule the job after this stop.
        return true;
    }
    /**
     * The scope is cancelled before the service is torn down, so the work does not outlive it.
     */
    @Override public final void onDestroy() { x_2.b(scope); super.onDestroy(); }
}
