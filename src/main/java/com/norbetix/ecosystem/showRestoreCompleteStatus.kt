package com.norbetix.ecosystem

private fun ProductionCrossBackupActivity.showRestoreCompleteStatus(importResult: Any?) {
    // Hides loading first, then passes importResult, even null, to showRestoreResult.
    showLoading(false)
    tvStatus.text = "Restoration complete"
    showRestoreResult(importResult)
}
