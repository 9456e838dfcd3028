package sequence;

import java.io.File;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;

import kotlin.jvm.internal.Intrinsics;

import kotlin.sequences.Sequence;
import kotlin.sequences.TransformingSequence;

/**
 * kind picks the iterator: 0 iterates the source (asSequence), 1 maps the source sequence by order,
 * any other value walks a file tree. source and order only mean something for the chosen kind.
 */
public final class WalkSequence implements Sequence {

    public final Object source;
    public final Object order;
    public final int kind;

    public WalkSequence(Object source, Function1 function, int kind) {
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
                return ((Iterable) this.source).iterator();
            case 1:
                return new TransformingSequence((Sequence) this.source, (Function1) this.order).iterator();
            default:
                return new FileTreeWalk((File) this.source, (FileWalkDirection) this.order).iterator();
        }
    }
}
