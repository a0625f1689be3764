/*
 * Keeps fixed key alias, tag and version strings, and sends info and error messages to Android's
 * log under one tag with an emoji prefix.
 */
package com.norbetix.moonkeystore

import android.util.Log

/**
 * Defines key aliases and logging helpers for MoonKeyStore.
 */
object MoonKeyStoreConfig {
    const val TAG = "MoonKeyStore"
    const val MASTER_KEY_ALIAS = "moon_master_key_v1"
    const val BACKUP_KEY_ALIAS = "moon_backup_key_v1"
    const val VERSION = "1.0.0"
    fun logInfo(message: String) {
        Log.i(TAG, "🔐 $message")
    }
    /**
     * A given exception goes to Log.e, which logs its stack trace too.
     */
    fun logError(message: String, error: Exception? = null) {
        Log.e(TAG, "❌ $message", error)
    }
}
