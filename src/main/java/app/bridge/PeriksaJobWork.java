/*
 * Coroutine body that runs a news check for a PeriksaKabar job: it shows news notifications and
 * then reports the job finished, whether or not the check failed. invoke builds a fresh copy
 * through create and runs invokeSuspend on it at once with Unit, so the check runs inside the call
 * without suspending. Mode 0 is the only mode the constructor sets.
 */
package app.bridge;

import android.app.job.JobParameters;
import android.util.Log;

import com.pelronex.app.PeriksaKabar;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Badan korutin: pemeriksaan kabar untuk PeriksaKabar (mode 0).
 */
public final class PeriksaJobWork extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * In mode 0, target is PeriksaKabar and params is JobParameters.
     */
    public final int mode;
    public Object target;
    public final Object params;

    public PeriksaJobWork(PeriksaKabar periksaKabar, JobParameters jobParameters, Continuation continuation) {
        super(2, continuation);
        this.mode = 0;
        this.target = periksaKabar;
        this.params = jobParameters;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                // A fresh instance from create runs the body instead of this one; whatever
                // invokeSuspend returns is discarded and Unit is returned.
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
        // The scope argument is ignored.
        return new PeriksaJobWork((PeriksaKabar) this.target, (JobParameters) this.params, continuation);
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
                // Rethrows if the value passed in carries a failure; this happens before the try,
                // so the finally below does not run in that case.
                ResultKt.throwOnFailure(obj);
                try {
                    KabarManager.showKabarNotifications(periksaKabar.getApplicationContext());
                } catch (Exception e) {
                    Log.w("DGHP", "kabar: " + e.getClass().getSimpleName());
                } finally {
                    // Runs on success and on failure alike; passing false tells JobScheduler not
                    // to reschedule this job.
                    periksaKabar.jobFinished(jobParameters, false);
                }
                return unit;
            default:
                ResultKt.throwOnFailure(obj);
                return unit;
        }
    }
}
