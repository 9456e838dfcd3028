package app.bridge

import com.pelronex.app.LayananLive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun runLiveHeartbeat(service: LayananLive) {
    service.runHeartbeat()
}

/**
 * Suspends until one event arrives. A closed channel throws instead.
 */
suspend fun receiveLiveEvents(events: ReceiveChannel<Unit>) {
    events.receive()
}

/**
 * Klien HTTP bersama (`DeviceId.notifier`): setiap permintaan dijalankan lewat runDeviceStatus.
 */
class LiveChannelCoroutine(c: Continuation<*>?) : suspend (HttpRequest) -> HttpResponse {
    override suspend fun invoke(p1: HttpRequest): HttpResponse = runDeviceStatus(p1)
}

/**
 * Runs KabarManager.executeRequest on Dispatchers.IO, and the caller suspends until it returns.
 */
suspend fun runDeviceStatus(request: HttpRequest): HttpResponse =
    withContext(Dispatchers.IO) { KabarManager.executeRequest(request) }
