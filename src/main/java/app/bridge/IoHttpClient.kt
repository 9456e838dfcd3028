/*
 * Moves blocking HTTP work off the caller's thread. IoHttpClient fits HeartbeatSender's http
 * parameter, and each call switches to Dispatchers.IO for KabarManager.executeRequest, so any
 * exception it throws reaches the caller. The two other helpers forward to a service's heartbeat
 * loop and wait for a single event.
 */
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
 * Klien HTTP bersama (`DeviceId.httpClient`): setiap permintaan dijalankan lewat executeOnIo.
 */
class IoHttpClient : suspend (HttpRequest) -> HttpResponse {
    override suspend fun invoke(request: HttpRequest): HttpResponse = executeOnIo(request)
}

/**
 * Runs KabarManager.executeRequest on Dispatchers.IO, and the caller suspends until it returns.
 */
suspend fun executeOnIo(request: HttpRequest): HttpResponse =
    withContext(Dispatchers.IO) { KabarManager.executeRequest(request) }
