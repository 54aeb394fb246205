/*
 * Application subclass that installs a process-wide crash handler, builds the shared AppContainer,
 * and gives Coil that container's image loader.
 */
package com.peldafen.expensedivider

import android.app.Application
import android.util.Log
import coil.ImageLoader
import coil.ImageLoaderFactory
import java.io.File

class ExpenseDividerApp : Application(), ImageLoaderFactory {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Install a global uncaught-exception handler so any crash anywhere
        // (main thread, Compose worker thread, coroutine, etc.) is captured.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // After logging, the crash is passed on to the handler that was installed before, so the
        // platform's normal crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("ExpenseDivider", "FATAL CRASH on thread ${thread.name}", throwable)
            try {
                val file = File(filesDir, "crash.log")
                // writeText overwrites the file, so crash.log holds only the latest stack trace;
                // any failure while writing is swallowed.
                file.writeText(Log.getStackTraceString(throwable))
            } catch (_: Throwable) {}
            previous?.uncaughtException(thread, throwable)
        }
        // The container is built after the handler is set, so an exception thrown while
        // constructing it is also captured.
        container = AppContainer(this)
    }

    override fun newImageLoader(): ImageLoader = container.imageLoader
}
