package app.bridge;

/** Hasil satu detak sesi live: OkResult, ErrorResult, atau NoSessionResult. */
public interface BridgeResult {
}
