/*
 * Gives an Activity the back-press dispatcher, activity-result registry and main-thread coroutine
 * scope of androidx ComponentActivity, without the lifecycle machinery. A back press goes from
 * onBackPressed to the dispatcher, which calls the framework's own handling when no callback takes
 * it. registerForActivityResult hands out launchers, and launching runs the registry's onLaunch.
 * onLaunch either answers at once, requests permissions, or starts an activity under the
 * registry's request code. Answers come back through onRequestPermissionsResult or
 * onActivityResult and go to the registry, and they reach the superclass only when no launcher
 * owns the code.
 */
package activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;

import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Base activity with the three pieces MainActivity needs from androidx ComponentActivity, which
 * itself cannot load without androidx.lifecycle: the back dispatcher, the activity-result registry
 * and a main-thread coroutine scope that is cancelled in onDestroy.
 */
public class ComponentActivity extends Activity {
    /**
     * Jobs started here run on the main thread. A failing child does not cancel the others.
     */
    public final CoroutineScope lifecycleScope = CoroutineScopeKt.CoroutineScope(
            SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));

    /**
     * Without an enabled callback the back press falls through to the framework default (finish).
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());

    /**
     * Counter for registration keys: getAndIncrement yields 0, 1, 2 and so on. Each call to
     * registerForActivityResult therefore gets a distinct key, even for the same contract
     * registered twice.
     */
    private final AtomicInteger nextLocalRequestCode = new AtomicInteger();

    /**
     * Connects the registry to this Activity's framework calls. The requestCode passed in is the
     * one the registry gave the launcher, and the matching dispatchResult call later uses that
     * same code.
     */
    private final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry() {
        @Override
        public <I, O> void onLaunch(int requestCode, ActivityResultContract<I, O> contract, I input, ActivityOptionsCompat options) {
            ComponentActivity activity = ComponentActivity.this;
            // A contract that can answer at once (for example a permission already held) shows
            // no screen.
            ActivityResultContract.SynchronousResult<O> synchronousResult = contract.getSynchronousResult(activity, input);
            if (synchronousResult != null) {
                dispatchResult(requestCode, synchronousResult.getValue());
                return;
            }
            Intent intent = contract.createIntent(activity, input);
            // Permission contracts build an intent with this action. Instead of starting it, the
            // permission array is taken out and requested through the framework, and the answer
            // returns in onRequestPermissionsResult under the same request code.
            if (ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] permissions = intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS);
                activity.requestPermissions(permissions, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode, options != null ? options.toBundle() : null);
            }
        }
    };

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return this.onBackPressedDispatcher;
    }

    /**
     * Must be called before the activity is started, because a result can arrive right after.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return this.activityResultRegistry.register("activity_rq#" + this.nextLocalRequestCode.getAndIncrement(), contract, callback);
    }

    @Override
    public void onBackPressed() {
        this.onBackPressedDispatcher.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Packed the way the permission contracts parse it.
        Intent data = new Intent()
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        // RESULT_OK is used for every permission answer, and which permissions were granted lies
        // in grantResults. dispatchResult returns false for a code that no launcher registered,
        // and only then does the superclass see the callback.
        if (!this.activityResultRegistry.dispatchResult(requestCode, RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops every job still running in lifecycleScope, so
        // none resumes against a destroyed activity. Jobs launched in the scope afterwards start
        // already cancelled.
        CoroutineScopeKt.cancel(this.lifecycleScope, null);
        super.onDestroy();
    }
}
