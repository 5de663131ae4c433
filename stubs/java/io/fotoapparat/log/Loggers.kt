// Stand-in for Fotoapparat's loggers (library not on Maven Central).
package io.fotoapparat.log

import android.content.Context
import android.util.Log
import java.io.File

interface Logger {
    fun log(message: String)
}

fun logcat(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Fotoapparat", message)
    }
}

fun fileLogger(context: Context): Logger = object : Logger {
    override fun log(message: String) {
        File(context.cacheDir, "fotoapparat.log").appendText(message + "\n")
    }
}

fun loggers(vararg loggers: Logger): Logger = object : Logger {
    override fun log(message: String) {
        loggers.forEach { it.log(message) }
    }
}
