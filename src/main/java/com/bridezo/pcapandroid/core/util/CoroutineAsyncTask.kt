/*
 * Runs a one-shot task with coroutines. execute picks a scope from a lifecycle owner, view model
 * or coroutine scope, or else uses the task's own Main-plus-job context. It then calls
 * onPreExecute on that scope, doInBackground on backgroundDispatcher, and onPostExecute back on
 * the launching scope. status moves from PENDING to RUNNING to FINISHED and blocks a second
 * execute. A shared counting idling resource goes up before each launch and down when the
 * coroutine ends for any reason, so Espresso tests can wait for it.
 */
package com.bridezo.pcapandroid.core.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.test.espresso.idling.CountingIdlingResource
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Lightweight coroutine based solution for AsyncTask
 */
abstract class CoroutineAsyncTask<Params, Progress, Result> : CoroutineScope {

    /**
     * Parent job of this object's own scope; it only stops work launched on `this`, so launchedJob
     * is needed to cancel work started on a customScope.
     */
    private val job = Job()
    private var launchedJob: Job? = null
    var customScope: CoroutineScope? = null
    open var backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO

    var status: Status = Status.PENDING

    /**
     * Indicates the current status of the task.
     */
    enum class Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that [onPostExecute] has finished.
         */
        FINISHED
    }

    var isCancelled = false

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Coroutine cancellation is cooperative, so a blocking doInBackground keeps running to its
     * end. withContext then throws CancellationException on return, so onPostExecute is skipped.
     * onCancelled runs at once on the caller's thread.
     */
    fun cancel(mayInterruptIfRunning: Boolean) {
        isCancelled = true
        job.cancel()
        launchedJob?.cancel()
        onCancelled()
    }

    open fun onCancelled() {}

    open fun onPreExecute() {}

    open fun onPostExecute(result: Result) {}

    fun publishProgress(progress: Progress) {}

    fun execute(scopeOwner: Any, vararg params: Params) {
        // The order of the checks matters: an owner that is both a LifecycleOwner and a
        // CoroutineScope gets its lifecycleScope, and any other owner leaves customScope null.
        customScope = when (scopeOwner) {
            is LifecycleOwner -> scopeOwner.lifecycleScope
            is ViewModel -> scopeOwner.viewModelScope
            is CoroutineScope -> scopeOwner
            else -> null
        }
        execute(*params)
    }

    fun execute(vararg params: Params) {
        executeOnExecutor(null, *params)
    }

    fun executeOnExecutor(exec: Executor?, vararg params: Params) {
        if (status != Status.PENDING) {
            when (status) {
                Status.RUNNING -> throw IllegalStateException("Cannot execute task:" + " the task is already running.")

                Status.FINISHED -> throw IllegalStateException("Cannot execute task:" + " the task has already been executed "
                        + "(a task can be executed only once)")

                else -> {}
            }
        }

        // Set before launching, so a second execute call fails even before the coroutine has
        // started.
        status = Status.RUNNING

        val scope = customScope ?: this

        // Incremented before launch so the idling count never reads zero between execute and the
        // coroutine start.
        coroutineIdlingResource.increment()
        scope.launch {
            onPreExecute()
            val result = withContext(backgroundDispatcher) {
                doInBackground(*params)
            }
            onPostExecute(result)
            // A cancelled or failed task stays RUNNING, so it can never be executed again.
            status = Status.FINISHED
        }.also { launchedJob = it }.invokeOnCompletion {
            // Also when the scope's owner ends first (the task is cancelled) or the task fails:
            // such a task delivers nothing more, so it no longer keeps the app busy.
            coroutineIdlingResource.decrement()
        }
    }

    abstract fun doInBackground(vararg params: Params): Result

    companion object {
        /**
         * Created lazily and shared by every task in the process.
         */
        val coroutineIdlingResource: CountingIdlingResource by lazy {
            CountingIdlingResource(CoroutineAsyncTask::class.java.simpleName)
        }
    }
}
