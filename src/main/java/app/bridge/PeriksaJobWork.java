package app.bridge;

import android.app.job.JobParameters;
import android.content.Context;
import android.util.Log;

import com.pelronex.app.PeriksaKabar;
import k0.Continuation;
import m0.SuspendLambda;
import r.m_2;
import r.q_2;
import r.l_2;
import t0.Function2;
import i0.Unit;
import a.ResultKt;

/**
 * Badan korutin: pemeriksaan kabar untuk PeriksaKabar (mode 0) atau
 * pendaftaran pengamat siklus hidup (mode 1).
 */
public final class PeriksaJobWork extends SuspendLambda implements Function2 {
    /**
     * In mode 0, target is PeriksaKabar and params is JobParameters. In mode 1, params is m_2, and
     * target receives the scope in create.
     */
    public final int mode;
    public Object target;
    public final Object params;

    public PeriksaJobWork(PeriksaKabar periksaKabar, JobParameters jobParameters, Continuation continuation) {
        super(continuation);
        this.mode = 0;
        this.target = periksaKabar;
        this.params = jobParameters;
    }

    public PeriksaJobWork(m_2 m_2Var, Continuation continuation) {
        super(continuation);
        this.mode = 1;
        this.params = m_2Var;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches do the same thing: build a fresh instance through create and run it once
        // with Unit.
        int i = this.mode;
        c1.u_2 scope = (c1.u_2) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                PeriksaJobWork suspendLambda = (PeriksaJobWork) create(scope, continuation);
                Unit unit = Unit.INSTANCE;
                suspendLambda.invokeSuspend(unit);
                return unit;
            default:
                PeriksaJobWork suspendLambda2 = (PeriksaJobWork) create(scope, continuation);
                Unit unit2 = Unit.INSTANCE;
                suspendLambda2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0:
                return new PeriksaJobWork((PeriksaKabar) this.target, (JobParameters) this.params, continuation);
            default:
                PeriksaJobWork suspendLambda = new PeriksaJobWork((m_2) this.params, continuation);
                // Only mode 1 keeps the scope argument; mode 0 ignores it.
                suspendLambda.target = obj;
                return suspendLambda;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.params;
        switch (i) {
            case 0:
                JobParameters jobParameters = (JobParameters) obj2;
                PeriksaKabar periksaKabar = (PeriksaKabar) this.target;
                // A failure carried in the resumed value is rethrown before any work starts.
                ResultKt.throwOnFailure(obj);
                try {
                    int jobId = PeriksaKabar.JOB_ID;
                    Context applicationContext = periksaKabar.getApplicationContext();
                    KabarManager.checkNews(applicationContext);
                } catch (Exception e) {
                    Log.w("DGHP", "kabar: " + e.getClass().getSimpleName());
                } finally {
                    // Always reports completion. Passing false asks JobScheduler not to reschedule
                    // this run.
                    periksaKabar.jobFinished(jobParameters, false);
                }
                return unit;
            default:
                ResultKt.throwOnFailure(obj);
                c1.u_2 scope = (c1.u_2) this.target;
                m_2 m_2Var = (m_2) obj2;
                q_2 q_2Var = m_2Var.a;
                // Daftarkan pengamat bila siklus hidup sudah terinisialisasi; jika belum, batalkan lingkup.
                if (q_2Var.d.compareTo(l_2.INITIALIZED) >= 0) {
                    q_2Var.a(m_2Var);
                } else {
                    c1.x_2.a(scope.b(), null);
                }
                return unit;
        }
    }
}
