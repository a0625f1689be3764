/*
 * Writes every identity whose private key can be read into one encrypted JSON file, and restores
 * such a file with its PIN. createBackup builds the file on Dispatchers.Default, keeps it in
 * pendingBackup and opens the save picker. The picker's callback writes the file and calls
 * onBackupSaved, which records the last backup in prefs and shows the PIN dialog. A restore needs
 * a file chosen with the open picker and a PIN that passes the format check and the rate limit.
 * restoreFrom checks the HMAC, decrypts, decompresses, checks the inner checksum and imports; a
 * wrong PIN raises restoreAttempts and stamps lastRestoreAttempt, which the next restore checks.
 */
package com.norbetix.ecosystem

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Base64
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.norbetix.ecosystem.databinding.ActivityCrossBackupBinding
import com.norbetix.ecosystem.databinding.DialogPinBackupBinding
import com.norbetix.moonkeystore.BackupCrypto
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Cross-device backup: every identity with its private key goes into one file, compressed and
 * encrypted under a new 20-digit PIN. Restore opens such a file on any device with that PIN.
 */
class ProductionCrossBackupActivity : AppCompatActivity() {

    /**
     * The prefs keys hold the name and time of the last saved backup. MAX_RESTORE_ATTEMPTS is used
     * only to reset the counter and in the error toast; CryptoHelper.checkRateLimit decides the
     * lockout itself.
     */
    companion object {
        private const val PREFS = "cross_backup_prefs"
        private const val KEY_LAST_FILE = "last_backup_file"
        private const val KEY_LAST_TIME = "last_backup_time"
        private const val MAX_RESTORE_ATTEMPTS = 5
    }

    private lateinit var binding: ActivityCrossBackupBinding
    private lateinit var identityManager: IdentityManager
    private lateinit var prefs: SharedPreferences
    private val gson = Gson()

    private val tvStatus: TextView get() = binding.tvStatus
    /**
     * Empty until buildBackupFile runs and overwritten by each new backup, so the dialog shows the
     * PIN of the most recent file.
     */
    private var generatedPin = ""
    /** The backup waiting for the save picker to name its file. */
    private var pendingBackup: SecureBackupFile? = null
    /**
     * Set only by the open picker; restoreBackup refuses to run while it is null.
     */
    private var selectedFileUri: Uri? = null
    /**
     * Counts wrong-PIN failures, which are SecurityExceptions only; it is reset to 0 after a
     * successful restore, or when it has reached the limit and the rate limit lets another try
     * through.
     */
    private val restoreAttempts = AtomicInteger(0)
    /**
     * Time of the last wrong-PIN failure in epoch milliseconds, 0 before any failure; it is passed
     * with the count to checkRateLimit.
     */
    private var lastRestoreAttempt = 0L

    /**
     * Registered as a field because registerForActivityResult must be called before the activity
     * is started.
     */
    private val saveLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
        val backupFile = pendingBackup
        // A cancelled picker returns a null uri; the backup stays in pendingBackup, but nothing is
        // written.
        if (uri == null || backupFile == null) {
            showLoading(false)
            return@registerForActivityResult
        }
        try {
            // Writes the same JSON form that restoreFrom parses back into a SecureBackupFile; use
            // closes the stream even when write throws.
            val out = contentResolver.openOutputStream(uri) ?: throw IOException("Cannot open $uri")
            out.use { it.write(gson.toJson(backupFile).toByteArray(Charsets.UTF_8)) }
            onBackupSaved(displayName(uri), backupFile)
        } catch (e: Exception) {
            showSaveToUriFailedStatus(e)
        }
    }

    /**
     * Only a non-null pick replaces the selection, so cancelling the picker keeps the previously
     * chosen file.
     */
    private val openLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            selectedFileUri = uri
            binding.tvSelectedFile.text = "Selected: ${displayName(uri)}"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCrossBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Cross-Device Backup"

        identityManager = IdentityManager.getInstance(this)
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE)

        binding.btnGenerateBackup.setOnClickListener { createBackup() }
        binding.btnSelectFile.setOnClickListener { openLauncher.launch(arrayOf("application/json", "*/*")) }
        binding.btnRestore.setOnClickListener { restoreBackup() }
        showLoading(false)
        loadLastBackupInfo()
    }

    private fun createBackup() {
        showLoading(true)
        tvStatus.text = "Creating backup..."
        // lifecycleScope ties the work to the activity, so destroying the activity cancels the
        // coroutine and no picker opens.
        lifecycleScope.launch {
            try {
                // Key reads, compression and encryption run off the main thread; the rest of the
                // coroutine resumes on the main thread for the UI work.
                val backupFile = withContext(Dispatchers.Default) { buildBackupFile() }
                if (backupFile == null) {
                    showLoading(false)
                    showNoRecoverableKeysToast()
                    return@launch
                }
                // Must be set before the picker opens, because the picker's callback reads
                // pendingBackup.
                pendingBackup = backupFile
                // The name carries the current local time in the yyyyMMdd_HHmmss pattern;
                // Locale.US keeps the digits ASCII on every device.
                val fileName = "moonid_backup_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.json"
                try {
                    saveLauncher.launch(fileName)
                } catch (e: ActivityNotFoundException) {
                    // No document picker on this device: the file goes to Downloads instead.
                    if (FileUtils.saveJsonToDownloads(this@ProductionCrossBackupActivity, fileName, gson.toJson(backupFile))) {
                        onBackupSaved(fileName, backupFile)
                    } else {
                        showSaveFailedStatus(IOException("Cannot write $fileName to Downloads"))
                    }
                }
            } catch (e: Exception) {
                // Any error from building the file ends here with the buttons re-enabled,
                // including a failed getAllIdentities surfaced by getOrThrow.
                showLoading(false)
                showBackupFailedToast(e)
            }
        }
    }

    /**
     * Null when no identity's private key can be read. Sets generatedPin to the PIN that encrypts
     * the returned file.
     */
    private suspend fun buildBackupFile(): SecureBackupFile? {
        // Identities whose private key cannot be read are dropped, so three identities with one
        // unreadable key give a backup of two.
        val withKeys = identityManager.getAllIdentities().getOrThrow().mapNotNull { identity ->
            identityManager.getPrivateKey(identity.moonID).getOrNull()?.let { identity to it }
        }
        if (withKeys.isEmpty()) return null

        // The same salt goes to encryptWithPIN and calculateHMAC. It is stored both in the inner
        // data and in the outer file, because restore needs it before it can decrypt.
        val salt = CryptoHelper.generateSecureSalt()
        val backupData = CrossDeviceBackupData(
            identities = withKeys.map { (identity, privateKey) ->
                CrossDeviceIdentityBackup(
                    moonID = identity.moonID,
                    name = identity.name,
                    publicKey = identity.publicKey,
                    privateKey = privateKey,
                    did = identity.did,
                    createdAt = identity.createdAt.time,
                    isActive = identity.isActive,
                    backupEnabled = identity.backupEnabled
                )
            },
            timestamp = System.currentTimeMillis(),
            checksum = CryptoHelper.generateBackupChecksum(withKeys.map { it.first }),
            salt = toBase64(salt)
        )

        // Set here, off the main thread, and read later on the main thread by
        // showPinDialogAfterBackup once withContext has returned.
        generatedPin = CryptoHelper.generateSecurePIN()
        // The order is serialize, compress, then encrypt; restoreFrom undoes these steps in
        // reverse.
        val compressed = CryptoHelper.compressDataSecure(gson.toJson(backupData).toByteArray(Charsets.UTF_8))
        val (encrypted, iv) = CryptoHelper.encryptWithPIN(compressed, generatedPin, salt)
        // The HMAC covers the ciphertext, so a restore can reject a damaged file before it tries
        // the PIN.
        return SecureBackupFile(
            encryptedData = toBase64(encrypted),
            iv = toBase64(iv),
            salt = toBase64(salt),
            checksum = CryptoHelper.calculateHMAC(encrypted, salt),
            metadata = BackupMetadata(creationDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date()))
        )
    }

    /**
     * Clearing pendingBackup first means that a later picker result without a new backup writes
     * nothing.
     */
    private fun onBackupSaved(fileName: String, backupFile: SecureBackupFile) {
        pendingBackup = null
        prefs.edit()
            .putString(KEY_LAST_FILE, fileName)
            .putLong(KEY_LAST_TIME, System.currentTimeMillis())
            .apply()
        showBackupSavedStatus()
        showPinDialogAfterBackup(backupFile)
    }

    private fun restoreBackup() {
        val uri = selectedFileUri
        val pin = binding.etRecoveryPin.text?.toString()?.trim().orEmpty()
        if (uri == null) {
            Toast.makeText(this, "Select a backup file first", Toast.LENGTH_SHORT).show()
            return
        }
        // The format is checked before the rate limit, so a mistyped PIN costs no attempt.
        if (!BackupCrypto.isValidPINFormat(pin)) {
            Toast.makeText(this, "PIN must be exactly 20 digits", Toast.LENGTH_SHORT).show()
            return
        }
        // Only the count and time of wrong-PIN failures are passed here; checkRateLimit decides
        // how long the lockout lasts.
        if (!CryptoHelper.checkRateLimit(restoreAttempts.get(), lastRestoreAttempt)) {
            Toast.makeText(this, "Too many wrong PINs. Try again in 5 minutes.", Toast.LENGTH_LONG).show()
            return
        }
        // Allowed although the count is at the limit: the lockout window has passed.
        if (restoreAttempts.get() >= MAX_RESTORE_ATTEMPTS) restoreAttempts.set(0)

        showLoading(true)
        tvStatus.text = "Restoring..."
        lifecycleScope.launch {
            try {
                val importResult = withContext(Dispatchers.Default) { restoreFrom(uri, pin) }
                // Only a full success resets the count; other failures leave it unchanged.
                restoreAttempts.set(0)
                showRestoreCompleteStatus(importResult)
            } catch (e: SecurityException) {
                // A failed GCM tag check: wrong PIN or altered ciphertext.
                restoreAttempts.incrementAndGet()
                lastRestoreAttempt = System.currentTimeMillis()
                showRestoreErrorStatus(e)
            } catch (e: Exception) {
                // Unreadable files, the damage and checksum checks, which throw
                // IllegalStateException, and import errors all end here, and none of them counts
                // as an attempt.
                showRestoreFailedStatus(e)
            }
        }
    }

    private suspend fun restoreFrom(uri: Uri, pin: String): ImportResult {
        // Runs on Dispatchers.Default and reads the whole file into memory before parsing it.
        val input = contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        val json = input.use { String(it.readBytes(), Charsets.UTF_8) }
        val backupFile = gson.fromJson(json, SecureBackupFile::class.java)
        val encrypted = fromBase64(backupFile.encryptedData)
        val salt = fromBase64(backupFile.salt)
        // Integrity is checked before decryption, so a corrupted file reports damage instead of
        // counting as a wrong PIN.
        check(CryptoHelper.verifyBackupIntegrity(encrypted, backupFile.checksum, salt)) { "Backup file is damaged" }

        val compressed = CryptoHelper.decryptWithPIN(encrypted, pin, salt, fromBase64(backupFile.iv))
        val backupData = gson.fromJson(
            String(CryptoHelper.decompressDataSecure(compressed), Charsets.UTF_8),
            CrossDeviceBackupData::class.java
        )
        // A second checksum, taken over the decrypted identities, catches a payload that decrypts
        // but does not match what was backed up.
        check(CryptoHelper.generateBackupChecksumFromBackupData(backupData) == backupData.checksum) {
            "Backup checksum mismatch"
        }
        // getOrThrow turns a failed import into an exception, which restoreBackup catches.
        return identityManager.importIdentities(backupData.identities.map {
            IdentitySync(
                name = it.name,
                moonID = it.moonID,
                publicKey = it.publicKey,
                privateKey = it.privateKey,
                did = it.did,
                createdAt = it.createdAt,
                isActive = it.isActive,
                backupEnabled = it.backupEnabled
            )
        }).getOrThrow()
    }

    /**
     * Both action buttons are disabled while work runs, so no second backup or restore can start
     * until this one ends.
     */
    private fun showLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnGenerateBackup.isEnabled = !loading
        binding.btnRestore.isEnabled = !loading
    }

    /**
     * When a file name is stored but no time is, the date shows as epoch 0 in the device's time
     * zone.
     */
    private fun loadLastBackupInfo() {
        val fileName = prefs.getString(KEY_LAST_FILE, null)
        binding.tvLastBackupFile.text = if (fileName == null) {
            "No backup yet"
        } else {
            val time = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(Date(prefs.getLong(KEY_LAST_TIME, 0)))
            "Last backup: $fileName\n$time"
        }
    }

    private fun showPINDialog(pin: String, backupFile: SecureBackupFile) {
        val dialogBinding = DialogPinBackupBinding.inflate(layoutInflater)
        dialogBinding.tvPinLabel.text = "Your 20-digit backup PIN"
        dialogBinding.tvPin.text = pin
        dialogBinding.tvBackupInfo.text = "Created: ${backupFile.metadata.creationDate}\n" +
            "Device: ${backupFile.metadata.deviceModel}\n\n" +
            "Write this PIN down. Without it the backup cannot be restored."
        // The dialog is not cancelable, so only the confirm button closes it.
        val dialog = AlertDialog.Builder(this)
            .setTitle("Backup PIN")
            .setView(dialogBinding.root)
            .setCancelable(false)
            .create()
        dialogBinding.btnCopyPin.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Backup PIN", pin))
            Toast.makeText(this, "PIN copied", Toast.LENGTH_SHORT).show()
        }
        dialogBinding.btnIHaveIt.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showSuccessDialog() {
        AlertDialog.Builder(this)
            .setTitle("Backup Created")
            .setMessage("Your identities are backed up. Restore them on any device with the backup file and its 20-digit PIN.")
            .setPositiveButton("OK", null)
            .show()
    }

    private fun showRestoreResult(importResult: ImportResult?) {
        val message = if (importResult == null) {
            "No identities were restored."
        } else {
            "Imported: ${importResult.imported}\nUpdated: ${importResult.updated}\nFailed: ${importResult.failed}"
        }
        AlertDialog.Builder(this)
            .setTitle("Restore Complete")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Asks the provider for the display name, then falls back to the last path segment and then to
     * the whole uri string.
     */
    private fun displayName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment ?: uri.toString()

    /**
     * NO_WRAP keeps the Base64 on one line, and fromBase64 uses the same flag, so the stored
     * strings round-trip.
     */
    private fun toBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun fromBase64(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)

    /**
     * Up finishes the activity instead of navigating to a parent screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun showBackupSavedStatus() {
        showLoading(false)
        tvStatus.text = "Backup saved"
        Toast.makeText(this, "Backup saved successfully", Toast.LENGTH_LONG).show()
        showSuccessDialog()
        // Reloads the last-backup info after the success toast and dialog.
        loadLastBackupInfo()
    }

    private fun showPinDialogAfterBackup(backupFile: SecureBackupFile) {
        // Reads generatedPin when called, so it must be set before this runs.
        showPINDialog(generatedPin, backupFile)
    }

    private fun showNoRecoverableKeysToast() {
        // Call on the main thread, because Toast.makeText needs a Looper on its thread.
        Toast.makeText(this, "No recoverable keys found", Toast.LENGTH_LONG).show()
    }

    private fun showBackupFailedToast(e: Exception) {
        // A null e.message shows up as the literal text "null".
        Toast.makeText(this, "Backup failed: ${e.message}", Toast.LENGTH_LONG).show()
    }

    private fun showSaveFailedStatus(e: Exception) {
        showLoading(false)
        // tvStatus keeps its previous text; only hiding the loading state and a toast report failure.
        Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
    }

    private fun showSaveToUriFailedStatus(e: Exception) {
        showLoading(false)
        // tvStatus keeps its prior text, and a null message prints as "null".
        Toast.makeText(this, "Failed to save: ${e.message}", Toast.LENGTH_LONG).show()
    }

    private fun showRestoreCompleteStatus(importResult: ImportResult?) {
        // Hides loading first, then passes importResult, even null, to showRestoreResult.
        showLoading(false)
        tvStatus.text = "Restoration complete"
        showRestoreResult(importResult)
    }

    /**
     * Shown only for wrong-PIN failures, after the counter has been raised, so the first failure
     * reads (1/5).
     */
    private fun showRestoreErrorStatus(e: Exception) {
        showLoading(false)
        tvStatus.text = "Restore failed"
        // Shows the message then the count, e.g. "(2/5)".
        Toast.makeText(this, "${e.message} (${restoreAttempts.get()}/$MAX_RESTORE_ATTEMPTS)", Toast.LENGTH_LONG).show()
    }

    /**
     * Used for every failure other than a wrong PIN; the attempt count is not shown.
     */
    private fun showRestoreFailedStatus(e: Exception) {
        showLoading(false)
        tvStatus.text = "Restoration failed"
        // Unlike the other handlers, a null message falls back to "Unknown error".
        Toast.makeText(this, "Restore failed: ${e.message ?: "Unknown error"}", Toast.LENGTH_LONG).show()
    }
}
