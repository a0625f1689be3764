/*
 * Checks the encrypted cross-device backup through ProductionCrossBackupActivity. backUp taps
 * Create Backup, answers the save picker with a file and reads the 20-digit PIN from the dialog.
 * restore picks a file, enters a PIN and waits for the progress bar to hide. moveToAFreshDevice
 * wipes the identity database, the moon_ks preferences and the singletons between backing up and
 * restoring. The tests open a saved file by hand to see what it holds, restore it on a wiped
 * install, count wrong PINs against a five-try limit, and feed damaged, non-JSON and internally
 * inconsistent files to the restore path.
 */
package com.norbetix.ecosystem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CrossBackupTest : AppTest() {

    private val gson = Gson()

    private fun open(): ProductionCrossBackupActivity =
        Robolectric.buildActivity(ProductionCrossBackupActivity::class.java).setup().get()

    private fun status(screen: Activity) = screen.findViewById<TextView>(R.id.tvStatus).text.toString()

    /** Taps "Create Backup", saves where the picker hands back [target]; returns the PIN shown. */
    private fun backUp(screen: ProductionCrossBackupActivity, target: File): String {
        screen.findViewById<View>(R.id.btnGenerateBackup).performClick()
        // The picker may be started only after the click returns, so the test waits for it instead
        // of reading it right away.
        waitUntil("save picker") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE)!!.matches(Regex("moonid_backup_\\d{8}_\\d{6}\\.json")))
        // Answering with a file Uri makes the screen write the backup there and then show the PIN
        // dialog.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        val pinDialog = waitForDialog("Your 20-digit backup PIN")
        return pinDialog.findViewById<TextView>(R.id.tvPin).text.toString()
    }

    private fun backupFile(): Pair<File, String> {
        val file = File(app.cacheDir, "backup.json")
        return file to backUp(open(), file)
    }

    /** What a fresh install on another device starts with: no identities and a new device secret. */
    private fun moveToAFreshDevice() {
        resetSingletons()
        // Deleting the database and clearing moon_ks leaves nothing from the old install, so a
        // restore can only succeed with what the file and PIN carry.
        app.deleteDatabase("moon_identity_db_prod")
        app.getSharedPreferences("moon_ks", Context.MODE_PRIVATE).edit().clear().commit()
    }

    private fun restore(screen: ProductionCrossBackupActivity, file: File, pin: String) {
        // The file is picked only while none is selected, so repeated restores on one screen reuse
        // the earlier choice, as the wrong-PIN test needs.
        if (screen.findViewById<TextView>(R.id.tvSelectedFile).text == "No file selected") {
            screen.findViewById<View>(R.id.btnSelectFile).performClick()
            val picker = shadowOf(screen).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        screen.findViewById<EditText>(R.id.etRecoveryPin).setText(pin)
        screen.findViewById<View>(R.id.btnRestore).performClick()
        // The progress bar returning to GONE marks the end of a restore, whether it succeeded or
        // not.
        waitUntil("restore to end") { screen.findViewById<View>(R.id.progressBar).visibility == View.GONE }
    }

    @Test
    fun backupIsEncryptedWithANewPinAndSavedWhereTheUserPicks() {
        val (alice, bob) = create("Alice", "Bob")
        val screen = open()
        assertTrue(texts(screen.window.decorView).any { it.startsWith("Backup: ") } && texts(screen.window.decorView).any { it.startsWith("Restore: ") })
        assertEquals("No backup yet", screen.findViewById<TextView>(R.id.tvLastBackupFile).text.toString())

        val target = File(app.cacheDir, "my-backup.json")
        val pin = backUp(screen, target)

        assertTrue(pin.matches(Regex("\\d{20}")))
        assertEquals("Backup saved", status(screen))
        val pinDialog = latestDialog()
        // Copy must put exactly the PIN shown on the clipboard; closing the PIN dialog then leaves
        // the Backup Created dialog showing.
        pinDialog.findViewById<View>(R.id.btnCopyPin).performClick()
        assertEquals(pin, clipboardText())
        pinDialog.findViewById<View>(R.id.btnIHaveIt).performClick()
        assertTrue(!pinDialog.isShowing)
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains("Backup Created") })
        assertTrue(screen.findViewById<TextView>(R.id.tvLastBackupFile).text.startsWith("Last backup: my-backup.json\n"))
        // A newly opened screen shows the same label, so the last-backup name outlives the
        // activity instance.
        assertTrue(open().findViewById<TextView>(R.id.tvLastBackupFile).text.startsWith("Last backup: my-backup.json\n"))

        // Reads the file without the screen: Base64-decode the salt, iv and ciphertext, decrypt
        // with the PIN, decompress, then parse the inner CrossDeviceBackupData.
        val saved = gson.fromJson(target.readText(), SecureBackupFile::class.java)
        val salt = Base64.decode(saved.salt, Base64.NO_WRAP)
        val plain = CryptoHelper.decryptWithPIN(Base64.decode(saved.encryptedData, Base64.NO_WRAP), pin, salt, Base64.decode(saved.iv, Base64.NO_WRAP))
        val data = gson.fromJson(String(CryptoHelper.decompressDataSecure(plain)), CrossDeviceBackupData::class.java)
        assertEquals(setOf(alice.moonID, bob.moonID), data.identities.map { it.moonID }.toSet())
        val alicesKey = runBlocking { manager.getPrivateKey(alice.moonID) }.getOrThrow()
        // The payload carries the same private key the manager holds, which is what lets another
        // install sign with it; the raw file text must not contain that key.
        assertEquals(alicesKey, data.identities.single { it.moonID == alice.moonID }.privateKey)
        // The inner checksum must equal what generateBackupChecksum gives for the two created
        // identities.
        assertEquals(CryptoHelper.generateBackupChecksum(listOf(alice, bob)), data.checksum)
        assertTrue(!target.readText().contains(alicesKey))
    }

    @Test
    fun withoutADocumentPickerTheBackupGoesToDownloads() {
        create("Alice")
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so ACTION_CREATE_DOCUMENT fails and the backup must end up in the
        // public Downloads directory.
        shadowOf(app).checkActivities(true)
        val screen = open()

        screen.findViewById<View>(R.id.btnGenerateBackup).performClick()

        waitForDialog("Your 20-digit backup PIN")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Exactly one moonid_backup_ file is expected there, and the label must name it.
        val saved = downloads.listFiles()!!.single { it.name.startsWith("moonid_backup_") }
        assertTrue(screen.findViewById<TextView>(R.id.tvLastBackupFile).text.startsWith("Last backup: ${saved.name}\n"))
        assertTrue(gson.fromJson(saved.readText(), SecureBackupFile::class.java).encryptedData.isNotEmpty())
    }

    @Test
    fun backupFailures() {
        val screen = open()
        screen.findViewById<View>(R.id.btnGenerateBackup).performClick()
        // With no identities at all, backup ends with this toast.
        waitForToast("No recoverable keys found")

        create("Alice")
        ShadowToast.reset()
        screen.findViewById<View>(R.id.btnGenerateBackup).performClick()
        waitUntil("save picker") { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        // The cache directory is a directory, not a file, so writing to its Uri fails; the screen
        // must report Failed to save: and hide the progress bar again.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(app.cacheDir)))
        assertTrue(latestToast()!!.startsWith("Failed to save: "))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progressBar).visibility)

        ShadowToast.reset()
        // Clearing moon_ks while Alice's database row remains gives the same toast as having no
        // identities.
        app.getSharedPreferences("moon_ks", Context.MODE_PRIVATE).edit().clear().commit()
        screen.findViewById<View>(R.id.btnGenerateBackup).performClick()
        waitForToast("No recoverable keys found")
    }

    @Test
    fun backupMadeOnOneInstallRestoresOnAFreshOne() {
        val originals = create("Alice", "Bob")
        val (file, pin) = backupFile()
        moveToAFreshDevice()
        assertTrue(allIdentities().isEmpty())

        val screen = open()
        restore(screen, file, pin)

        assertEquals("Selected: backup.json", screen.findViewById<TextView>(R.id.tvSelectedFile).text.toString())
        assertEquals("Restoration complete", status(screen))
        // Both identities arrive as imports and none as updates, because the wiped install had
        // none to match.
        assertTrue(texts(latestDialog().window!!.decorView).contains("Imported: 2\nUpdated: 0\nFailed: 0"))
        for (original in originals) {
            // Each restored key signs hello so that the original public key verifies it, which
            // shows the private keys came back intact rather than regenerated.
            val key = runBlocking { manager.getPrivateKey(original.moonID) }.getOrThrow()
            assertTrue(CryptoHelper.verifySignature("hello", CryptoHelper.signData("hello", key), original.publicKey))
        }
    }

    @Test
    fun wrongPinsAreCountedAndRateLimited() {
        create("Alice")
        val (file, pin) = backupFile()
        val screen = open()

        // A 4-digit PIN is turned away by the length check and is not counted, since the next
        // wrong attempt is numbered 1/5.
        restore(screen, file, "1234")
        assertEquals("PIN must be exactly 20 digits", latestToast())

        // Changing only the first digit keeps the PIN 20 digits long, so it passes the length
        // check and fails only at opening the backup.
        val wrong = if (pin.startsWith("1")) "2" + pin.drop(1) else "1" + pin.drop(1)
        for (attempt in 1..5) {
            restore(screen, file, wrong)
            assertEquals("Wrong PIN or corrupted backup ($attempt/5)", latestToast())
        }
        // After five wrong PINs even the right one is blocked.
        restore(screen, file, pin)
        assertEquals("Too many wrong PINs. Try again in 5 minutes.", latestToast())

        // Moving lastRestoreAttempt 301_000 ms into the past puts it just beyond the 5-minute
        // (300_000 ms) lockout, after which the correct PIN restores.
        accessibleField(ProductionCrossBackupActivity::class.java, "lastRestoreAttempt").setLong(screen, System.currentTimeMillis() - 301_000)
        restore(screen, file, pin)
        assertEquals("Restoration complete", status(screen))
    }

    @Test
    fun damagedForeignOrInconsistentFilesAreRefused() {
        create("Alice")
        val (file, pin) = backupFile()
        val good = gson.fromJson(file.readText(), JsonObject::class.java)

        fun refusedWith(content: String): String {
            // Each content gets its own file name from its hashCode, so the cases don't overwrite
            // one another.
            val candidate = File(app.cacheDir, "candidate-${content.hashCode()}.json").apply { writeText(content) }
            val screen = open()
            restore(screen, candidate, pin)
            assertEquals("Restoration failed", status(screen))
            return latestToast()!!
        }

        // Changing one ciphertext byte leaves the JSON well-formed but breaks the HMAC over
        // encryptedData, which the screen reports as damage rather than as a wrong PIN.
        val damaged = good.deepCopy().apply {
            val bytes = Base64.decode(get("encryptedData").asString, Base64.NO_WRAP)
            bytes[10] = (bytes[10] + 1).toByte()
            addProperty("encryptedData", Base64.encodeToString(bytes, Base64.NO_WRAP))
        }
        assertEquals("Restore failed: Backup file is damaged", refusedWith(damaged.toString()))
        // Text that is not a backup at all only has to be refused with some Restore failed:
        // message; the exact wording is left open.
        assertTrue(refusedWith("a shopping list").startsWith("Restore failed: "))

        // This file is encrypted and HMAC'd correctly with the real PIN, so it passes decryption
        // and the file checksum; only the inner checksum disagrees with its one identity.
        val salt = CryptoHelper.generateSecureSalt()
        val data = CrossDeviceBackupData(
            identities = listOf(CrossDeviceIdentityBackup("x@mmail.moon", "X", "pk", "sk", "did", 1L, true, false)),
            timestamp = 1L, checksum = "not the checksum", salt = "s"
        )
        val (encrypted, iv) = CryptoHelper.encryptWithPIN(CryptoHelper.compressDataSecure(gson.toJson(data).toByteArray()), pin, salt)
        val inconsistent = SecureBackupFile(
            encryptedData = Base64.encodeToString(encrypted, Base64.NO_WRAP), iv = Base64.encodeToString(iv, Base64.NO_WRAP),
            salt = Base64.encodeToString(salt, Base64.NO_WRAP), checksum = CryptoHelper.calculateHMAC(encrypted, salt),
            metadata = BackupMetadata(creationDate = "today")
        )
        assertEquals("Restore failed: Backup checksum mismatch", refusedWith(gson.toJson(inconsistent)))
        assertEquals(listOf("Alice"), allIdentities().map { it.name })
    }
}
