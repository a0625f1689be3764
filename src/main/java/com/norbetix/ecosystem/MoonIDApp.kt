/*
 * Application subclass that stores itself in a static field and initialises AppContext. Until
 * onCreate has run, getInstance throws UninitializedPropertyAccessException because the lateinit
 * field is unset.
 */
package com.norbetix.ecosystem

import android.app.Application
import android.util.Log

class MoonIDApp : Application() {
    
    companion object {
        private lateinit var instance: MoonIDApp
        
        fun getInstance(): MoonIDApp = instance
    }
    
    override fun onCreate() {
        super.onCreate()
        instance = this
        
        Log.d("MoonID", "MoonID Application Started")
        Log.d("MoonID", "Version: 1.0.0")
        Log.d("MoonID", "100% Local & Decentralized")
        
        AppContext.init(this)
    }
}
