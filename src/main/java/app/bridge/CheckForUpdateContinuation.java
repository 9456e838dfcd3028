/*
 * Carries the suspended state of UpdateChecker.checkForUpdate: the resume point in label and the
 * awaited value in result. When the awaited call completes, invokeSuspend stores the value and
 * calls checkForUpdate again with this object, which continues where it stopped.
 */
package app.bridge;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation untuk UpdateChecker.checkForUpdate. */
public final class CheckForUpdateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final UpdateChecker owner;

    public CheckForUpdateContinuation(UpdateChecker owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resumption, so checkForUpdate continues from label using this
        // object's result.
        this.label |= Integer.MIN_VALUE;
        return owner.checkForUpdate(null, this);
    }
}
