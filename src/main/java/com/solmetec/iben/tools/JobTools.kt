/*
 * Provides null-tolerant checks and cancellation for coroutine Jobs. A null job counts as not
 * running, and cancel is called only on an active job.
 */
package com.solmetec.iben.tools

import kotlinx.coroutines.Job

/** True while the job has not finished or been cancelled. */
fun isRunning(job: Job): Boolean = job.isActive

@JvmName("isRunningOf")
fun Job?.isRunning(): Boolean = this?.isActive == true

val Job.isRunning: Boolean
    @JvmName("isRunningValue") get() = isActive

fun safeCancel(job: Job?) {
    if (job?.isActive == true) job.cancel()
}

@JvmName("safeCancelOf")
fun Job?.safeCancel() = safeCancel(this)
