/*
 * Tests SecurityChecker's score, advice and pass/fail verdict against device settings faked
 * through Robolectric shadows and Settings.Global, and its check of which store installed the app.
 * The main test sets a secure baseline, weakens one setting at a time and compares each result
 * with that baseline. This keeps the expectations valid whether or not the host machine looks
 * rooted.
 */
package com.norbetix.ecosystem

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.pm.PackageInfo
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** One setting turned from secure to insecure: the score it costs, the advice it adds, whether checkDeviceSecurity needs it. */
private data class Weakening(val apply: () -> Unit, val lost: Int, val advice: String, val failsCheck: Boolean)

class SecurityCheckerTest : AppTest() {

    /**
     * Package name whose presence counts as Play Services being installed.
     */
    private val gms = "com.google.android.gms"

    /**
     * With no arguments this is the secure baseline. Each call sets every setting, so one
     * weakening never carries into the next.
     */
    private fun setDevice(
        lock: Boolean = true, developer: Boolean = false, adb: Boolean = false,
        encrypted: Boolean = true, playServices: Boolean = true,
    ) {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(lock)
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, if (developer) 1 else 0)
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, if (adb) 1 else 0)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setStorageEncryptionStatus(
            if (encrypted) DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE else DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE
        )
        val packages = shadowOf(app.packageManager)
        if (playServices) packages.installPackage(PackageInfo().apply { packageName = gms }) else packages.removePackage(gms)
    }

    @Test
    fun scoreRecommendationsAndVerdictFollowTheDeviceSettings() {
        // Root detection reads the host machine, so expectations are taken relative to it.
        val rooted = SecurityChecker.isDeviceRooted()
        val rootAdvice = "Device appears to be rooted - security risk"
        setDevice()
        val baseScore = SecurityChecker.getSecurityScore(app)
        val baseAdvice = SecurityChecker.getSecurityRecommendations(app)
        // A rooted host costs 25 points (100 to 75), adds one piece of advice and fails the
        // verdict.
        assertEquals(if (rooted) 75 else 100, baseScore)
        assertEquals(if (rooted) listOf(rootAdvice) else emptyList<String>(), baseAdvice)
        assertEquals(!rooted, SecurityChecker.checkDeviceSecurity(app))

        // Costs are 30, 20, 15, 10 and 0. Missing Play Services adds advice but costs no points,
        // and only the lock and developer options fail the verdict.
        val weakenings = listOf(
            Weakening({ setDevice(lock = false) }, 30, "Enable screen lock (PIN/Pattern/Password)", failsCheck = true),
            Weakening({ setDevice(developer = true) }, 20, "Disable developer options for better security", failsCheck = true),
            Weakening({ setDevice(adb = true) }, 15, "Disable USB debugging when not needed", failsCheck = false),
            Weakening({ setDevice(encrypted = false) }, 10, "Enable device encryption", failsCheck = false),
            Weakening({ setDevice(playServices = false) }, 0, "Install Google Play Services for security updates", failsCheck = false),
        )
        for ((weaken, lost, advice, failsCheck) in weakenings) {
            weaken()
            val adviceNow = SecurityChecker.getSecurityRecommendations(app)
            assertEquals(advice, baseScore - lost, SecurityChecker.getSecurityScore(app))
            // The set difference shows exactly which advice was added, and the size check below
            // rules out extra entries.
            assertEquals(advice, setOf(advice), adviceNow.toSet() - baseAdvice.toSet())
            assertEquals(advice, baseAdvice.size + 1, adviceNow.size)
            // The verdict passes only on a host that is not rooted and a weakening that is not
            // marked to fail it.
            assertEquals(advice, !rooted && !failsCheck, SecurityChecker.checkDeviceSecurity(app))
            // Back to the baseline before the next weakening.
            setDevice()
        }
        // Per-user and default-key encryption also count as encrypted and keep the full score.
        for (status in listOf(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER, DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY)) {
            shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setStorageEncryptionStatus(status)
            assertEquals("status $status", baseScore, SecurityChecker.getSecurityScore(app))
        }
    }

    /**
     * setInstallerPackageName is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    @Test
    fun onlyThePlayStoreCountsAsPlayStoreInstall() {
        val packages = app.packageManager
        // The Play Store's package name is the only installer accepted.
        packages.setInstallerPackageName(app.packageName, "com.android.vending")
        assertTrue(SecurityChecker.isInstalledFromPlayStore(app))
        packages.setInstallerPackageName(app.packageName, "com.example.otherstore")
        assertFalse(SecurityChecker.isInstalledFromPlayStore(app))
        // No recorded installer is not a Play Store install either.
        packages.setInstallerPackageName(app.packageName, null)
        assertFalse(SecurityChecker.isInstalledFromPlayStore(app))
    }
}
