package app.util;

/**
 * Declares no members; the Kotlin facade part it extended (FileIo) is not public.
 */
public abstract class BaseStore {
}
