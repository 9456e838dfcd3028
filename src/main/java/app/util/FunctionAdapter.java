/*
 * Puts two unrelated two-argument callbacks behind one Function2, chosen by kind. Kind 0 finds the
 * next delimiter in a character sequence. Any other kind forwards a named event with a JSON
 * payload from a MainActivity to its JsBridge. The target is cast according to kind, so each kind
 * must be paired with a matching target.
 */
package app.util;

import com.pelronex.app.MainActivity;

import app.bridge.ActivityTask;
import app.bridge.JsBridge;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class FunctionAdapter implements Function2 {
    public final int kind;
    public final Object target;

    public FunctionAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;

        Object obj = this.target;
        switch (kind) {
            case 0:
                Pair result = null;
                char[] delimiters = (char[]) obj;
                CharSequence sequence = (CharSequence) p1;
                int pos = (Integer) p2;
                Intrinsics.checkNotNullParameter(sequence, "$this$DelimitedRangesSequence");
                // Searches case-sensitively from pos for any delimiter char; a hit yields (index,
                // 1) because every delimiter is one char wide, and a miss returns null.
                int index = StringsKt.indexOfAny(sequence, delimiters, pos, false);
                if (index >= 0) {
                    result = new Pair(index, 1);
                }
                return result;
            default:
                MainActivity mainActivity = ((MainActivity) obj);
                String event = (String) p1;
                JSONObject json = (JSONObject) p2;
                Intrinsics.checkNotNullParameter(event, "ev");
                JsBridge jembatan = mainActivity.jsBridge;
                // The bridge must be assigned before any event arrives; otherwise this throws the
                // uninitialized-property exception.
                if (jembatan == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("jembatan");
                    throw null;
                }
                jembatan.dispatchEvent(event, json);
                // After dispatch, only the "detak" event also posts an ActivityTask to the
                // activity's main handler.
                if (event.equals("detak")) {
                    mainActivity.mainHandler.post(new ActivityTask(mainActivity, 0));
                }
                return Unit.INSTANCE;
        }
    }
}
