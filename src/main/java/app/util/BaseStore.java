package app.util;

import app.io.FileIo;

/**
 * Declares no members; all behaviour comes from FileIo.
 */
public abstract class BaseStore extends FileIo {
}
