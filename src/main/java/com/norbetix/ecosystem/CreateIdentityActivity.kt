/*
 * Collects a name, checks it, and asks the shared IdentityManager to create an identity inside a
 * coroutine tied to the activity's lifecycle. onCreate must inflate the binding and fetch the
 * manager before setupUI wires the buttons, because the click handlers use both. On success, a
 * dialog that cannot be dismissed shows the identity, and its OK button closes the activity. On
 * failure, a toast appears and the generate button is enabled again so the user can retry.
 */
package com.norbetix.ecosystem

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.norbetix.ecosystem.databinding.ActivityCreateIdentityBinding
import com.norbetix.moonkeystore.Identity
import kotlinx.coroutines.launch

class CreateIdentityActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCreateIdentityBinding
    /**
     * Set in onCreate; as a lateinit property, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var identityManager: IdentityManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCreateIdentityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Get IdentityManager
        identityManager = IdentityManager.getInstance(this)

        setupUI()
    }

    private fun setupUI() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Create New Identity"

        binding.btnGenerate.setOnClickListener {
            createIdentity()
        }

        binding.btnCancel.setOnClickListener {
            finish()
        }
    }

    private fun createIdentity() {
        // Trimming first means a name of only spaces counts as empty, and " a " trims to length 1,
        // so it fails the two-character check.
        val name = binding.etName.text.toString().trim()

        if (name.isEmpty()) {
            binding.etName.error = "Please enter your name"
            return
        }

        if (name.length < 2) {
            binding.etName.error = "Name must be at least 2 characters"
            return
        }

        // Show progress
        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button stops a second tap from starting another creation while one runs;
        // both failure paths below turn it back on.
        binding.btnGenerate.isEnabled = false

        // lifecycleScope cancels this coroutine if the activity is destroyed before creation
        // finishes.
        lifecycleScope.launch {
            try {
                val result = identityManager.createIdentity(name)

                // createIdentity returns failures inside a Result, which onFailure handles; the
                // catch block below covers exceptions that are thrown instead.
                result.onSuccess { identity ->
                    showIdentityCreatedDialog(identity)
                    // The progress bar stays visible and the button stays disabled on success,
                    // because the dialog's OK button finishes the activity.
                    setResult(RESULT_OK)
                }.onFailure { error ->
                    Toast.makeText(
                        this@CreateIdentityActivity,
                        "Failed to create identity: ${error.message}",
                        Toast.LENGTH_LONG
                    ).show()
                    binding.progressBar.visibility = View.GONE
                    binding.btnGenerate.isEnabled = true
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@CreateIdentityActivity,
                    "Error: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
                binding.progressBar.visibility = View.GONE
                binding.btnGenerate.isEnabled = true
            }
        }
    }

    private fun showIdentityCreatedDialog(identity: Identity) {
        val message = """
            ✅ Identity Created Successfully!
            
            Name: ${identity.name}
            MoonID: ${identity.moonID}
            DID: ${identity.did}
            
            Your MoonID is your unique identifier. You can use it to sign up/login to any app that supports MoonID.
            
            🔐 Keep your identity secure! Don't share your private key.
        """.trimIndent()

        // The activity closes once the user has seen the new identity
        AlertDialog.Builder(this)
            .setTitle("Identity Created")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> finish() }
            .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The action bar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }
}
