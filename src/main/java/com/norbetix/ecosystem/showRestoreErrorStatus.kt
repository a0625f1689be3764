package com.norbetix.ecosystem

import android.widget.Toast

private fun ProductionCrossBackupActivity.showRestoreErrorStatus(e: Exception) {
    showLoading(false)
    tvStatus.text = "Restore failed"
    // Shows the message then the count, e.g. "(2/5)"; restoreAttempts is only read here.
    Toast.makeText(this, "${e.message} (${restoreAttempts.get()}/5)", Toast.LENGTH_LONG).show()
}
