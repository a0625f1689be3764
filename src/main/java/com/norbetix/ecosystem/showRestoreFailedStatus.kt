package com.norbetix.ecosystem

import android.widget.Toast

private fun ProductionCrossBackupActivity.showRestoreFailedStatus(e: Exception) {
    showLoading(false)
    tvStatus.text = "Restoration failed"
    // Unlike the other handlers, a null message falls back to "Unknown error".
    Toast.makeText(this, "Restore failed: ${e.message ?: "Unknown error"}", Toast.LENGTH_LONG).show()
}
