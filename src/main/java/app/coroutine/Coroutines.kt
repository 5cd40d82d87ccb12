/*
 * Names the dispatchers and the scope factory the app's coroutine code uses, with thin wrappers
 * over withContext and launch. The IO property, io() and dispatcher() all return Dispatchers.IO,
 * while main() returns Dispatchers.Main. A scope from ScopeFactory.create stays alive until
 * ScopeFactory.cancel is called on it, and launchScope starts jobs in such a scope on whatever
 * context the caller passes, returning the Job so the caller can cancel it alone.
 */
package app.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dispatchers the app runs its work on: io() for blocking network calls, main() for views.
 */
object DispatcherProvider {
    val IO: CoroutineDispatcher = Dispatchers.IO

    fun io(): CoroutineDispatcher = Dispatchers.IO

    fun main(): CoroutineDispatcher = Dispatchers.Main

    fun dispatcher(): CoroutineDispatcher = Dispatchers.IO
}

/**
 * A view's own scope (main dispatcher, one failing child does not cancel the others); the view
 * cancels it when it is detached.
 */
object ScopeFactory {
    fun create(): CoroutineScope = MainScope()

    /**
     * Cancels the scope's job and every child job; anything launched into the scope after this is
     * cancelled at once.
     */
    fun cancel(scope: CoroutineScope) = scope.cancel()
}

/** The receiver of a block that launchScope runs. */
typealias LaunchScope = CoroutineScope

/** Runs block on context and returns its result (withContext). */
suspend fun <T> runScoped(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    withContext(context, block)

/** Launches block in scope on context. */
fun launchScope(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(context, block = block)

/** Launches block in this scope on context. */
@JvmName("launchScopeIn")
fun CoroutineScope.launchScope(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    launch(context, block = block)
