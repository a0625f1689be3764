/*
 * Reports whether an Android device looks safe enough to use, by reading system settings, keyguard
 * state, encryption status, the installer and signs of root. Each check is independent and keeps
 * no state, so callers may run them in any order. checkDeviceSecurity, getSecurityScore and
 * getSecurityRecommendations combine several checks and run each one again on every call. Most
 * checks turn a thrown exception into a fixed answer, and that answer differs from check to check,
 * so a failed read does not always count against the device.
 */
package com.norbetix.ecosystem

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.io.File

/**
 * Security checker to validate device security status
 */
object SecurityChecker {
    
    /**
     * Check if device meets minimum security requirements
     */
    fun checkDeviceSecurity(context: Context): Boolean {
        // All three values are computed before the && runs, so every check runs even when the
        // first one already fails, including the su process launch; any exception makes the whole
        // result false.
        return try {
            val hasScreenLock = hasScreenLockEnabled(context)
            val noDeveloperOptions = !areDeveloperOptionsEnabled(context)
            val isNotRooted = !isDeviceRooted()
            hasScreenLock && noDeveloperOptions && isNotRooted
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check if screen lock (PIN, Pattern, or Password) is enabled
     */
    fun hasScreenLockEnabled(context: Context): Boolean {
        return try {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // isDeviceSecure is true when a PIN, pattern or password is set; any failure,
            // including a failed cast of the service, reports no lock.
            keyguardManager.isDeviceSecure
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check screen lock using Settings as backup method
     */
    @Suppress("DEPRECATION")
    private fun checkScreenLockLegacy(context: Context): Boolean {
        return try {
            val lockPatternEnabled = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCK_PATTERN_ENABLED, 0
            ) == 1
            
            val passwordEnabled = isPasswordEnabled(context)
            lockPatternEnabled || passwordEnabled
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check if password is enabled (for older devices)
     */
    @Suppress("DEPRECATION")
    private fun isPasswordEnabled(context: Context): Boolean {
        return try {
            // Reads a raw setting name with a default of 0, so a missing setting counts as no
            // password and any positive stored value counts as enabled.
            val passwordQuality = Settings.Secure.getInt(
                context.contentResolver,
                "lockscreen.password_type",
                0
            )
            passwordQuality > 0
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check if developer options are enabled
     */
    fun areDeveloperOptionsEnabled(context: Context): Boolean {
        return try {
            Settings.Global.getInt(context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
        } catch (e: Exception) {
            // A failed read reports the options as enabled, so checkDeviceSecurity and
            // getSecurityScore treat an unreadable setting as the less secure case.
            true
        }
    }
    
    /**
     * Check if device is rooted (basic detection)
     */
    fun isDeviceRooted(): Boolean {
        return try {
            // Check for common root files
            val rootFiles = arrayOf(
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
            )
            
            // An exception from one path counts only as that file being absent, so one unreadable
            // path does not stop the remaining checks.
            val hasRootBinary = rootFiles.any { path ->
                try {
                    File(path).exists()
                } catch (e: Exception) {
                    false
                }
            }
            // Build.TAGS can be null, and comparing with true turns that case into false.
            val hasTestKeys = Build.TAGS?.contains("test-keys") == true
            val canExecuteSu = canExecuteSuCommand()
            
            hasRootBinary || hasTestKeys || canExecuteSu
        } catch (e: Exception) {
            // If we can't check, assume not rooted
            false
        }
    }
    
    /**
     * Check if we can execute 'su' command
     */
    private fun canExecuteSuCommand(): Boolean {
        return try {
            val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
            // Reads stdout to the end before waitFor, so the output is drained while the process
            // runs; if su is missing, exec throws and the catch returns false.
            val output = process.inputStream.bufferedReader().use { it.readText() }
            process.waitFor()
            process.destroy()
            // Only uid=0 in the output of id counts as root; a su that runs as a non-root user
            // gives false.
            output.contains("uid=0")
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check if USB debugging is enabled
     */
    fun isUsbDebuggingEnabled(context: Context): Boolean {
        return try {
            Settings.Global.getInt(context.contentResolver,
                Settings.Global.ADB_ENABLED, 0) == 1
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check if Google Play Services are available (important for many security features)
     */
    fun hasGooglePlayServices(context: Context): Boolean {
        return try {
            // getPackageInfo throws when the package is absent, so the catch is what returns false
            // on a device without it.
            context.packageManager.getPackageInfo("com.google.android.gms", 0) != null
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Check if device has encryption enabled
     */
    fun isDeviceEncrypted(context: Context): Boolean {
        val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) 
            as DevicePolicyManager
        // Any of the three active states counts; inactive, unsupported or activating states give
        // false.
        return devicePolicyManager.storageEncryptionStatus in setOf(
            DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE,
            DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY,
            DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
        )
    }
    
    /**
     * Get security score (0-100)
     */
    fun getSecurityScore(context: Context): Int {
        // The weights sum to 100. Example: a device with a lock, no root, developer options on,
        // USB debugging on and encryption scores 30 + 25 + 0 + 0 + 10 = 65.
        var score = 0
        
        if (hasScreenLockEnabled(context)) score += 30
        if (!isDeviceRooted()) score += 25
        if (!areDeveloperOptionsEnabled(context)) score += 20
        if (!isUsbDebuggingEnabled(context)) score += 15
        if (isDeviceEncrypted(context)) score += 10
        
        return score
    }
    
    /**
     * Get security recommendations based on device status
     */
    fun getSecurityRecommendations(context: Context): List<String> {
        // Items appear in check order, and an empty list means every check passed; unlike
        // getSecurityScore, this also checks for Google Play Services.
        val recommendations = mutableListOf<String>()
        
        if (!hasScreenLockEnabled(context)) {
            recommendations.add("Enable screen lock (PIN/Pattern/Password)")
        }
        
        if (isDeviceRooted()) {
            recommendations.add("Device appears to be rooted - security risk")
        }
        
        if (areDeveloperOptionsEnabled(context)) {
            recommendations.add("Disable developer options for better security")
        }
        
        if (isUsbDebuggingEnabled(context)) {
            recommendations.add("Disable USB debugging when not needed")
        }
        
        if (!isDeviceEncrypted(context)) {
            recommendations.add("Enable device encryption")
        }
        
        if (!hasGooglePlayServices(context)) {
            recommendations.add("Install Google Play Services for security updates")
        }
        
        return recommendations
    }
    
    /**
     * Verify if app is installed from official app store
     */
    fun isInstalledFromPlayStore(context: Context): Boolean {
        return try {
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            // A sideloaded app usually has a null installer, which matches neither name and gives
            // false.
            installer == "com.android.vending" || installer == "com.google.android.feedback"
        } catch (e: Exception) {
            false
        }
    }
}
