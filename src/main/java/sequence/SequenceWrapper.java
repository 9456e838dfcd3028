package sequence;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class SequenceWrapper implements Iterable, KMappedMarker {

    public final WalkSequence sequence;

    public SequenceWrapper(WalkSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final Iterator iterator() {
        // Every call asks the wrapped sequence for a new iterator.
        return this.sequence.iterator();
    }
}
