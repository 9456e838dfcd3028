package app.bridge

import android.util.Log
import androidx.webkit.JavaScriptReplyProxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Menjalankan satu perintah di latar, lalu mengirim balasannya ke target lewat bridge.
 * Galat tak terduga dicatat dan dibalas sebagai "gagal".
 */
class CommandRunner(
    private val command: Command,
    private val handler: suspend (JSONObject) -> JSONObject,
    private val bridge: JsBridge,
    private val target: JavaScriptReplyProxy
) {
    /**
     * A cancelled coroutine posts no reply. Every other outcome posts exactly one reply for this
     * command id.
     */
    suspend fun run() {
        val name = command.name
        val commandId = command.commandId
        val result: String = try {
            BridgeMessages.success(commandId, handler.invoke(command.data))
        } catch (ex: CancellationException) {
            // Rethrown so cancellation stops the coroutine instead of being reported as a failed
            // command.
            throw ex
        } catch (ex: ValidationException) {
            BridgeMessages.error(commandId, ex.kode, ex.pesan)
        } catch (e: Throwable) {
            // Only the exception class name is logged, never its message.
            Log.w("DGHP", "perintah $name gagal: ${e.javaClass.simpleName}")
            bridge.logger("galat", JSONObject().put("sebab", "perintah").put("p", name).put("jenis", e.javaClass.simpleName))
            BridgeMessages.error(commandId, "gagal", null)
        }
        bridge.postReply(target, result)
    }

    /** Jalankan perintah ini di scope milik aktivitas (dipanggil JsBridge.onMessage). */
    fun launchIn(scope: CoroutineScope): Job = scope.launch { run() }
}
