// Stands in for rxlife-coroutine (com.rxjava.rxlife.RxLifeScope and androidx.lifecycle.rxLifeScope): coroutines
// on the main thread, cancelled with their lifecycle owner.
package androidx.lifecycle

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RxLifeScope(private val scope: CoroutineScope) {
    fun launch(block: suspend CoroutineScope.() -> Unit) = launch(block, null)

    /** Cancellation is not an error; other errors go to [onError], or are dropped. */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null
    ): Job = scope.launch(Dispatchers.Main) {
        try {
            onStart?.invoke()
            block()
        } catch (e: CancellationException) {
        } catch (e: Throwable) {
            onError?.invoke(e)
        } finally {
            onFinally?.invoke()
        }
    }
}

val LifecycleOwner.rxLifeScope get() = RxLifeScope(lifecycleScope)
