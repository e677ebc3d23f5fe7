// Stands in for rxhttp's coroutine API (rxhttp.IAwait and the extension functions of package rxhttp): a request
// is sent when awaited, on Dispatchers.IO.
package rxhttp

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.Parser
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class IAwait<T>(private val block: suspend () -> T) {
    suspend fun await(): T = block()
}

/** A download's progress in percent, 0..100. */
class Progress(val progress: Int)

fun <T> RxHttp.toParser(parser: Parser<T>) = IAwait {
    runInterruptible(Dispatchers.IO) { execute().use { parser.onParse(it) } }
}

/** Null when the request or its parsing fails; a cancelled caller stays cancelled. */
private suspend fun <T> orNull(block: suspend () -> T): T? = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    null
}

suspend fun <T> IAwait<T>.tryAwait(): T? = orNull { await() }

suspend fun <T> Deferred<T>.tryAwait(): T? = orNull { await() }

/** Starts the request in [scope]; a failure is kept for the awaiter and does not cancel [scope]. */
fun <T> IAwait<T>.async(scope: CoroutineScope): Deferred<T> = CompletableDeferred<T>().also {
    scope.launch { it.completeWith(runCatching { await() }) }
}

/** Writes the body to [destPath] and gives its path; [progress] runs on [context]. */
fun RxHttp.toDownload(destPath: String, context: CoroutineContext? = null, progress: suspend (Progress) -> Unit) = IAwait {
    withContext(Dispatchers.IO) {
        execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body!!
            val total = body.contentLength()
            var done = 0L
            var last = -1
            suspend fun report(p: Int) {
                // rxhttp's Progress also carries the bytes done and the total size, but here only
                // the percent is passed.
                if (p != last) withContext(context ?: EmptyCoroutineContext) { progress(Progress(p)) }
                last = p
            }
            File(destPath).apply { parentFile?.mkdirs() }.outputStream().use { out ->
                val buffer = ByteArray(8192)
                val input = body.byteStream()
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    done += n
                    if (total > 0) report((done * 100 / total).toInt())
                }
            }
            report(100)
        }
        destPath
    }
}
