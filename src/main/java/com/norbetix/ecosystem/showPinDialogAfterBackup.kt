package com.norbetix.ecosystem

private fun ProductionCrossBackupActivity.showPinDialogAfterBackup(backupFile: SecureBackupFile) {
    // Reads generatedPin when called, so it must be set before this runs.
    showPINDialog(generatedPin, backupFile)
}
