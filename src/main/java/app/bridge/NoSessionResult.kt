package app.bridge

/** Hasil detak saat tidak ada sesi live yang berjalan. */
object NoSessionResult : BridgeResult
