/*
 * One shared instance hands out one private preferences file with a fixed name, so callers that
 * use it read and write the same store.
 */
package br.com.mibevel.service.singleton

import android.content.Context
import android.content.SharedPreferences

/**
 * Owns the app's shared preferences file.
 */
class MibevelConfig private constructor() {

    fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCES_NAME = "MibevelPreferences"
        private val instance = MibevelConfig()

        @JvmStatic
        fun getInstance(): MibevelConfig = instance
    }
}
