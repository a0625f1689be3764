package com.norbetix.ecosystem

import android.widget.Toast

private fun ProductionCrossBackupActivity.showSaveToUriFailedStatus(e: Exception) {
    showLoading(false)
    // tvStatus keeps its prior text, and a null message prints as "null".
    Toast.makeText(this, "Failed to save: ${e.message}", Toast.LENGTH_LONG).show()
}
