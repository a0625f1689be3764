/*
 * Lists soft-deleted identities and lets the user either restore one or erase it for good.
 * onCreate sets up the toolbar, takes the IdentityManager singleton, wires the adapter and
 * pull-to-refresh, then loads the list. Every action runs in a lifecycleScope coroutine and
 * reports its outcome by Toast. After a successful restore or erase, the list is reloaded through
 * loadDeletedIdentities. Erasing needs two dialogs, the second asking for the typed word DELETE;
 * when the manager is unset or its call throws, the row is removed directly through the database
 * DAO instead.
 */
package com.norbetix.ecosystem

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.norbetix.ecosystem.databinding.ActivityRecoveryBinding
import com.norbetix.moonkeystore.Identity
import kotlinx.coroutines.launch

class RecoveryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRecoveryBinding
    /**
     * Not private and lateinit; it is assigned in onCreate, and proceedWithPermanentDelete checks
     * isInitialized before using it.
     */
    lateinit var identityManager: IdentityManager
    private lateinit var adapter: RecoveryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecoveryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Recover MoonID"

        // Must be assigned before loadDeletedIdentities runs, because the load calls into it right
        // away.
        identityManager = IdentityManager.getInstance(this)

        // setupUI comes first because the load's success branch submits to the lateinit adapter.
        setupUI()
        loadDeletedIdentities()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupUI() {
        // The first callback restores and passes only the row's moonID; the second starts the
        // two-step permanent delete with the whole Identity.
        adapter = RecoveryAdapter(
            { identity ->
                recoverIdentity(identity.moonID)
            },
            { identity ->
                // Show confirmation before permanent delete
                showPermanentDeleteConfirmation(identity)
            }
        )

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@RecoveryActivity)
            // The qualified name is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@RecoveryActivity.adapter
        }

        // Pulling reruns the same load; the spinner is cleared in the load's finally block.
        binding.swipeRefresh.setOnRefreshListener {
            loadDeletedIdentities()
        }
    }

    fun loadDeletedIdentities() {
        lifecycleScope.launch {
            // The spinner is shown for the first load too, not just for pulls, and the finally
            // block turns it off on every path.
            binding.swipeRefresh.isRefreshing = true

            try {
                // Get deleted identities from IdentityManager
                val result = identityManager.getDeletedIdentities()

                result.onSuccess { deletedIdentities ->
                    adapter.submitList(deletedIdentities)

                    // An empty result swaps the list for the empty-state view, so the two views
                    // are never visible together.
                    if (deletedIdentities.isEmpty()) {
                        binding.emptyState.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    } else {
                        binding.emptyState.visibility = View.GONE
                        binding.recyclerView.visibility = View.VISIBLE
                    }
                }.onFailure { error ->
                    Toast.makeText(
                        this@RecoveryActivity,
                        "Error loading deleted identities: ${error.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                    // On failure the empty layout is shown even though the adapter may still hold
                    // the previously submitted rows.
                    binding.emptyState.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                }

            } catch (e: Exception) {
                // This catch handles exceptions thrown by the call itself, as opposed to failures
                // returned inside the Result.
                Toast.makeText(
                    this@RecoveryActivity,
                    "Error: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
                binding.emptyState.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Nothing is restored until the user presses Recover; Cancel with a null listener only
     * dismisses the dialog.
     */
    private fun recoverIdentity(moonID: String) {
        AlertDialog.Builder(this)
            .setTitle("Recover Identity")
            .setMessage("Do you want to recover this MoonID?")
            .setPositiveButton("Recover") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // Call recovery from IdentityManager
                        val result = identityManager.recoverIdentity(moonID)

                        // There are three outcomes: true shows a toast and reloads, false shows a
                        // failure toast and leaves the list as is, and a failed Result shows its
                        // message.
                        result.onSuccess { success ->
                            if (success) {
                                Toast.makeText(
                                    this@RecoveryActivity,
                                    "Identity recovered successfully",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // The reload updates the list after the recovery.
                                loadDeletedIdentities() // Refresh list
                            } else {
                                Toast.makeText(
                                    this@RecoveryActivity,
                                    "Failed to recover identity",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }.onFailure { error ->
                            Toast.makeText(
                                this@RecoveryActivity,
                                "Error: ${error.message}",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    } catch (e: Exception) {
                        Toast.makeText(
                            this@RecoveryActivity,
                            "Error: ${e.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Show permanent delete confirmation with double verification
     */
    private fun showPermanentDeleteConfirmation(identity: Identity) {
        // This is the first of two dialogs; Continue opens the typed confirmation and Cancel just
        // closes it.
        AlertDialog.Builder(this)
            .setTitle("⚠️ PERMANENT DELETE")
            .setMessage("""
                This action CANNOT be undone!
                
                 Identity for ${identity.name} will be permanently deleted.
                
                To confirm, you must type "DELETE" in the next screen.
            """.trimIndent())
            .setPositiveButton("Continue") { _, _ ->
                showDeleteInputDialog(identity)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showDeleteInputDialog(identity: Identity) {
        // The view is inflated with a null parent because the AlertDialog hosts it through
        // setView.
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_confirm_delete, null)

        val etConfirmText = dialogView.findViewById<EditText>(R.id.etConfirmText)
        val tvError = dialogView.findViewById<TextView>(R.id.tvError)

        // Visible text input in capital letters
        etConfirmText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        // The caps flag is only a keyboard hint, so the exact match below is what actually
        // enforces capital letters.
        etConfirmText.hint = "Type DELETE here"

        AlertDialog.Builder(this)
            .setTitle("CONFIRM PERMANENT DELETE")
            .setMessage("""
            Identity: ${identity.name}
            ID: ${identity.moonID}
            
            ⚠️ Type "DELETE" in capital letters to confirm permanent deletion.
            
            This action is irreversible!
        """.trimIndent())
            .setView(dialogView)
            .setPositiveButton("Delete Forever") { _, _ ->
                val inputText = etConfirmText.text.toString().trim()

                // The match is exact and case-sensitive after trimming: " DELETE " passes, while
                // "Delete" or "DELETE!" fail.
                if (inputText == "DELETE") {
                    proceedWithPermanentDelete(identity.moonID)
                } else {
                    // The dialog has already closed, so after a mismatch the user must start again
                    // from the first warning.
                    Toast.makeText(this, "❌ Incorrect confirmation text. Deletion cancelled.", Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun proceedWithPermanentDelete(moonID: String) {
        lifecycleScope.launch {
            try {
                // result is null if the manager is unset or the call throws (runCatching then
                // getOrNull); otherwise it is the Result the manager returned.
                val result = if (::identityManager.isInitialized) {
                    runCatching {
                        identityManager.permanentlyDeleteIdentity(moonID)
                    }.getOrNull()
                } else {
                    null
                }

                // fold returns the lambda's Unit, which is never null, so the elvis fallback runs
                // only when result itself is null.
                result?.fold(
                    onSuccess = { success ->
                        if (success) {
                            Toast.makeText(this@RecoveryActivity, "Identity permanently deleted", Toast.LENGTH_SHORT).show()
                            loadDeletedIdentities()
                        } else {
                            Toast.makeText(this@RecoveryActivity, "Failed to delete permanently", Toast.LENGTH_SHORT).show()
                        }
                    },
                    onFailure = { e ->
                        Toast.makeText(this@RecoveryActivity, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                ) ?: run {
                    // Fallback implementation
                    val success = deleteIdentityPermanently(moonID)
                    // The fallback has the same success and failure feedback as the manager path,
                    // including the reload on success.
                    if (success) {
                        Toast.makeText(this@RecoveryActivity, "✅ Identity permanently deleted", Toast.LENGTH_SHORT).show()
                        loadDeletedIdentities()
                    } else {
                        Toast.makeText(this@RecoveryActivity, "❌ Failed to delete permanently", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(this@RecoveryActivity, "❌ Error: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Helper for permanent delete (manual fallback)
    private suspend fun deleteIdentityPermanently(moonID: String): Boolean {
        // This returns true only when the DAO reports at least one removed row; a missing record
        // or any Throwable gives false.
        return try {
            val db = IdentityDatabase.getDatabase(this)
            val deletedIdentityDao = db.deletedIdentityDao()

            // The record is looked up by moonID first; when it is absent, false is returned
            // without calling delete.
            val deletedEntity = deletedIdentityDao.getById(moonID)
            if (deletedEntity == null) {
                return false
            }

            // The DAO's delete returns the number of affected rows, for example 1 for the single
            // matching record.
            val deletedRows = deletedIdentityDao.delete(deletedEntity)
            deletedRows > 0
        } catch (e: Throwable) {
            false
        }
    }
}
