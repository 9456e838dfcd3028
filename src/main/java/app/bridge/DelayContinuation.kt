package app.bridge

import kotlinx.coroutines.delay

// Jeda tertunda selama sejumlah milidetik, dipakai di tempat yang meminta `suspend (Long) -> Unit`.
internal object DelayContinuation {
    /**
     * delay is cancellable, so cancellation interrupts the wait.
     */
    val sleep: suspend (Long) -> Unit = { ms -> delay(ms) }
}
