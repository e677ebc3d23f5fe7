/*
 * Wraps RxLifeScope.launch so network work runs between start and end hooks with a default error
 * toast. getErrorMsg turns a throwable into text: the server's message for a ServerException that
 * has one, otherwise the network error string. The execute overloads only rename or reorder
 * parameters. Each passes its lambdas on as onStart and onEnd, names that only the first extension
 * declares, so every call ends there.
 */
package com.solmetec.iben.network

import android.widget.Toast
import androidx.lifecycle.RxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private typealias Block = suspend CoroutineScope.() -> Unit
private typealias OnError = (Throwable) -> Unit

/** The server's message for a [ServerException], a plain network message otherwise. */
fun Throwable.getErrorMsg(): String =
    (this as? ServerException)?.message ?: CommonApp.obtain().getString(R.string.network_error)

/*
 * Runs block on the scope between onStart and onEnd. An error goes to onError, or, when none is given, to a
 * toast. The overloads below take the other parameter names callers use.
 */

@JvmName("executeOn")
fun RxLifeScope.execute(block: Block, onError: OnError? = null, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null): Job =
    launch(block, onError ?: { Toast.makeText(CommonApp.obtain(), it.getErrorMsg(), Toast.LENGTH_SHORT).show() }, onStart, onEnd)

/**
 * A null onError is passed on as null and becomes the toast in the extension above.
 */
fun execute(scope: RxLifeScope, block: Block, onError: OnError? = null, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
    scope.execute(block, onError, onStart, onEnd)

/**
 * A call shaped like execute(scope, block, null, {…}, {…}) fits this one and the overloads at 526,
 * 533 and 537. Kotlin takes this one, because its two non-null function types are the most
 * specific.
 */
@JvmName("executeShowing")
fun execute(scope: RxLifeScope, block: Block, onError: OnError?, showProgress: () -> Unit, hideProgress: () -> Unit) =
    scope.execute(block, onError, onStart = showProgress, onEnd = hideProgress)

@JvmName("executeToCompletion")
fun execute(scope: RxLifeScope, block: Block, onError: OnError?, onStart: (() -> Unit)?, onCompletion: () -> Unit) =
    scope.execute(block, onError, onStart = onStart, onEnd = onCompletion)

@JvmName("executeToFinally")
fun execute(scope: RxLifeScope, block: Block, onError: OnError?, onStart: () -> Unit, onFinally: (() -> Unit)?) =
    scope.execute(block, onError, onStart = onStart, onEnd = onFinally)

/**
 * Here onError comes last, after the two hooks, unlike the overloads above.
 */
fun execute(lifeScope: RxLifeScope, onRequest: Block, requestStart: () -> Unit, requestEnd: () -> Unit, onError: OnError? = null) =
    lifeScope.execute(onRequest, onError, onStart = requestStart, onEnd = requestEnd)

/**
 * No onError here, so a failure always gets the default toast.
 */
fun execute(scope: RxLifeScope, onExecuteAction: Block, onExecuteStart: () -> Unit, onExecuteEnd: () -> Unit) =
    scope.execute(onExecuteAction, onStart = onExecuteStart, onEnd = onExecuteEnd)

/** Takes only null for onError: its own type keeps positional calls unambiguous. */
@JvmName("executeShowingTip")
fun RxLifeScope.execute(block: Block, onError: Nothing?, showLoadingTip: () -> Unit, hideLoadingTip: () -> Unit) =
    execute(block, onError, onStart = showLoadingTip, onEnd = hideLoadingTip)

@JvmName("executeToComplete")
fun RxLifeScope.execute(block: Block, onException: OnError? = null, onStart: () -> Unit, onComplete: () -> Unit) =
    execute(block, onException, onStart = onStart, onEnd = onComplete)

@JvmName("executeToCompletionOn")
fun RxLifeScope.execute(block: Block, onError: OnError? = null, onStart: (() -> Unit)? = null, onCompletion: () -> Unit) =
    execute(block, onError, onStart = onStart, onEnd = onCompletion)
