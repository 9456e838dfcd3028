package app.bridge

import com.pelronex.app.LayananLive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withContext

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
 * Runs DeviceStatus.response on Dispatchers.IO, and the caller suspends until it returns.
 */
suspend fun runDeviceStatus(request: HttpRequest): HttpResponse =
    withContext(Dispatchers.IO) { DeviceStatus.response(request) }
