/*
 * Process-wide holder for the application Context, which must be set through init before context
 * is read.
 */
package com.norbetix.ecosystem

import android.content.Context

object AppContext {
    lateinit var context: Context
        private set

    fun init(appContext: Context) {
        context = appContext.applicationContext
    }
}
