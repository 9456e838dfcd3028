package sequence;

import java.util.Iterator;

import markers.KMappedMarker;

import util.SequenceIterator;

public final class SequenceWrapper implements Iterable, KMappedMarker {

    public final WalkSequence sequence;

    public SequenceWrapper(WalkSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final Iterator iterator() {
        // Every call builds a new SequenceIterator over the wrapped sequence.
        return new SequenceIterator(this.sequence);
    }
}
