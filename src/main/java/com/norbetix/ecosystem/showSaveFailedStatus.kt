package com.norbetix.ecosystem

import android.widget.Toast

private fun ProductionCrossBackupActivity.showSaveFailedStatus(e: Exception) {
    showLoading(false)
    // tvStatus keeps its previous text; only hiding the loading state and a toast report failure.
    Toast.makeText(this, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
}
