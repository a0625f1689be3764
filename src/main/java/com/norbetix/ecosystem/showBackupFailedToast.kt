package com.norbetix.ecosystem

import android.widget.Toast

private fun ProductionCrossBackupActivity.showBackupFailedToast(e: Exception) {
    // A null e.message shows up as the literal text "null".
    Toast.makeText(this, "Backup failed: ${e.message}", Toast.LENGTH_LONG).show()
}
