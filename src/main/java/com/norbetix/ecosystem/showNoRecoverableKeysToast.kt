package com.norbetix.ecosystem

import android.widget.Toast

private fun ProductionCrossBackupActivity.showNoRecoverableKeysToast() {
    // Call on the main thread, because Toast.makeText needs a Looper on its thread.
    Toast.makeText(this, "No recoverable keys found", Toast.LENGTH_LONG).show()
}
