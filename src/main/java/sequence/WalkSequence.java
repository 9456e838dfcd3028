package sequence;

import java.io.File;
import java.util.Iterator;

import core.Transform;

import files.FileWalkDirection;
import files.FileWalkIterator;

import internal.Intrinsics;

import util.SequenceIterator;

/**
 * kind picks the iterator: 0 is SourceIterator, 1 is SequenceIterator, and any other value is
 * FileWalkIterator. source and order only mean something for the chosen kind.
 */
public final class WalkSequence implements Sequence {

    public final Object source;
    public final Object order;
    public final int kind;

    public WalkSequence(Object source, Transform function, int kind) {
        this.kind = kind;
        this.source = source;
        this.order = function;
    }

    /**
     * A file walk always uses kind 2 and bottom-up order.
     */
    public WalkSequence(File file) {
        this.kind = 2;
        Intrinsics.checkNotNullParameter(file, "start");
        this.source = file;
        this.order = FileWalkDirection.BOTTOM_UP;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new SourceIterator(this);
            case 1:
                return new SequenceIterator(this);
            default:
                return new FileWalkIterator(this);
        }
    }
}
