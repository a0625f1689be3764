package com.norbetix.ecosystem

import android.widget.Toast

private fun ProductionCrossBackupActivity.showBackupSavedStatus() {
    showLoading(false)
    tvStatus.text = "Backup saved"
    Toast.makeText(this, "Backup saved successfully", Toast.LENGTH_LONG).show()
    showSuccessDialog()
    // Reloads the last-backup info after the success toast and dialog.
    loadLastBackupInfo()
}
