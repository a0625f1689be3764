/*
 * Shows a list of stored identities when another app or a deep link asks for a MoonID credential,
 * and returns a signed credential as the activity result. onCreate reads a stored sync password
 * hash, copies the request parameters from the URI or the extras into fields, builds the list UI,
 * then loads identities in a coroutine and auto-selects one where it can. The selection lives both
 * in selectedIdentity and in the adapter's selected position, and selectIdentity keeps the two in
 * step. Pressing select may first check a password against the stored hash, then
 * returnIdentityToCaller signs the challenge and nonce, packs the result extras and finishes; each
 * cancel path sets RESULT_CANCELED before finishing.
 */
package com.norbetix.ecosystem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.norbetix.ecosystem.databinding.ActivityAuthBinding
import com.norbetix.moonid.sdk.models.MoonIDCredential
import com.norbetix.moonkeystore.Identity
import java.security.MessageDigest
import kotlinx.coroutines.launch

/**
 * MoonID Authentication Activity
 * Provides authentication UI when other apps request MoonID credentials
 */
class AuthActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthBinding
    private lateinit var identityManager: IdentityManager
    private lateinit var adapter: IdentityAdapter
    private val gson = Gson()

    /**
     * Stays null until a row is tapped or auto-selected; updateSelectButton derives the button's
     * enabled state and look from it.
     */
    private var selectedIdentity: Identity? = null
    /**
     * Base64 SHA-256 of the sync password, read in onCreate; when null, the select button returns
     * the identity without asking for a password.
     */
    private var syncPasswordHash: String? = null

    // Source app information
    private var callingAppId = ""
    /**
     * Filled once by parseIntentData, where an empty string means the parameter was absent;
     * returnIdentityToCaller passes these through unchanged, except that an empty challenge is
     * replaced.
     */
    private var action = "login"
    private var nonce = ""
    private var challenge = ""
    private var state = ""
    private var redirectUri = ""
    private var notifyUrl = ""
    private var responseType = "code" // Default to authorization code flow

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED; a canceled or failed creation leaves the list untouched.
     */
    private val createIdentityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Refresh the list after creating a new identity
            lifecycleScope.launch {
                // This shadows the outer ActivityResult; it is the Result of the identity query.
                val result = identityManager.getAllIdentities()
                if (result.isSuccess) {
                    val identities = result.getOrNull() ?: emptyList()
                    // If the list is still empty, nothing changes and no message is shown.
                    if (identities.isNotEmpty()) {
                        // Auto-select the newly created identity (usually the last one)
                        val newIdentity = identities.last()
                        adapter.submitList(identities)
                        binding.emptyState.visibility = View.GONE
                        binding.recyclerView.visibility = View.VISIBLE
                        // Select the new identity
                        selectIdentity(newIdentity, identities.size - 1)
                        Toast.makeText(this@AuthActivity, "New identity created and selected", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@AuthActivity, "Error loading identities", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        identityManager = IdentityManager.getInstance(this)
        // A missing key gives null, which turns password verification off.
        syncPasswordHash = getSharedPreferences("moonid_sync_prefs", Context.MODE_PRIVATE)
            .getString("sync_password_hash", null)

        // parseIntentData writes into the bound views, so it must run after setContentView;
        // setupUI must run before loadIdentities because loading submits to the adapter created
        // there.
        parseIntentData()
        setupUI()
        loadIdentities()
    }

    private fun parseIntentData() {
        // A deep link carries the request parameters in its URI
        val data = intent.data
        if (data != null) {
            // Parse query parameters from the deep link
            callingAppId = callingPackage ?: data.getQueryParameter("app_id") ?: "unknown.app"
            action = data.getQueryParameter("action") ?: "login"
            nonce = data.getQueryParameter("nonce") ?: ""
            challenge = data.getQueryParameter("challenge") ?: ""
            state = data.getQueryParameter("state") ?: ""
            redirectUri = data.getQueryParameter("redirect_uri") ?: ""
            notifyUrl = data.getQueryParameter("notify_url") ?: ""
            responseType = data.getQueryParameter("response_type") ?: "code"
            
            // Fall back to intent extras for missing values
            if (callingAppId == "unknown.app") {
                callingAppId = intent.getStringExtra("app_id") 
                    ?: intent.getStringExtra("package")
                    ?: callingPackage
                    ?: "unknown.app"
            }
            // In each of these four checks the query value wins, and the extra only fills a value
            // that is still empty; nonce and action get no fallback from extras here.
            if (notifyUrl.isEmpty()) {
                notifyUrl = intent.getStringExtra("notify_url") ?: ""
            }
            if (redirectUri.isEmpty()) {
                redirectUri = intent.getStringExtra("redirect_uri") ?: ""
            }
            if (state.isEmpty()) {
                state = intent.getStringExtra("state") ?: ""
            }
            if (challenge.isEmpty()) {
                challenge = intent.getStringExtra("challenge") ?: ""
            }

            // Update UI with app information
            binding.tvAppName.text = "App: $callingAppId"
            // Capitalizes only the first letter, e.g. "signup" becomes "Signup".
            binding.tvAction.text = "Action: ${action.replaceFirstChar { it.uppercase() }}"

            // Update title based on action
            when (action.lowercase()) {
                "login" -> binding.toolbar.title = "Select Identity to Login"
                "signup" -> binding.toolbar.title = "Select Identity to Sign Up"
                else -> binding.toolbar.title = "MoonID Authentication"
            }

            binding.tvInstructions.text = "Select an identity to use for $action in $callingAppId"
        } else {
            // Regular intent from another app
            callingAppId = callingPackage
                ?: intent.getStringExtra("app_id") 
                ?: intent.getStringExtra("package") 
                ?: "unknown.app"
            action = intent.getStringExtra("action") ?: "login"
            nonce = intent.getStringExtra("nonce") ?: ""
            challenge = intent.getStringExtra("challenge") ?: ""
            state = intent.getStringExtra("state") ?: ""
            redirectUri = intent.getStringExtra("redirect_uri") ?: ""
            notifyUrl = intent.getStringExtra("notify_url") ?: ""

            if (callingAppId == "unknown.app") {
                Toast.makeText(this, "Invalid request: No app ID", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            // Update UI with app information
            binding.tvAppName.text = "App: $callingAppId"
            binding.tvAction.text = "Action: ${action.replaceFirstChar { it.uppercase() }}"
            binding.tvInstructions.text = "Select an identity to use for $action in $callingAppId"
        }
    }

    private fun setupUI() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The click handler looks up the tapped identity by moonID in the adapter's current list;
        // if it is not found, indexOfFirst gives -1 and that value is passed on.
        adapter = IdentityAdapter(
            onIdentityClick = { identity ->
                // Find the position of the selected identity in the current list
                val position = adapter.currentList.indexOfFirst { it.moonID == identity.moonID }
                selectIdentity(identity, position)
            },
            onDeleteClick = { _ ->
                // Deletion is not allowed during authentication
                Toast.makeText(this, "Cannot delete during authentication", Toast.LENGTH_SHORT).show()
            },
            isSelectMode = true
        )

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        // Starting through the launcher routes a successful creation back to the callback that
        // reloads and selects.
        binding.btnCreateNew.setOnClickListener {
            val intent = Intent(this, CreateIdentityActivity::class.java)
            // Use the launcher instead of startActivity
            createIdentityLauncher.launch(intent)
        }

        binding.btnSelect.setOnClickListener {
            selectedIdentity?.let { identity ->
                if (syncPasswordHash != null) {
                    // A false result leaves the activity open with the selection intact, so the
                    // user can press select again and retry.
                    showPasswordVerifyDialog { ok ->
                        if (ok) returnIdentityToCaller(identity)
                        else Toast.makeText(this, "Wrong password. Try again.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    returnIdentityToCaller(identity)
                }
            } ?: run {
                Toast.makeText(this, "Please select an identity first", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnCancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        
        // Starts disabled and grey, since no identity is selected yet.
        updateSelectButton()
    }
    
    /**
     * Shared by tap handling, the create callback and loadIdentities; position must be the
     * identity's index in the adapter list so the highlight matches selectedIdentity.
     */
    fun selectIdentity(identity: Identity, position: Int) {
        selectedIdentity = identity
        adapter.setSelectedPosition(position)
        updateSelectButton()
        
        // Update selected identity display
        binding.tvSelectedIdentity.text = "Selected: ${identity.name} (${identity.moonID})"
        binding.tvSelectedIdentity.visibility = View.VISIBLE
    }
    
    private fun updateSelectButton() {
        val hasSelection = selectedIdentity != null
        binding.btnSelect.isEnabled = hasSelection
        
        if (hasSelection) {
            binding.btnSelect.text = "Use This Identity"
            binding.btnSelect.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorPrimary)
        } else {
            binding.btnSelect.text = "Select Identity"
            binding.btnSelect.backgroundTintList = ContextCompat.getColorStateList(this, android.R.color.darker_gray)
        }
    }

    /**
     * Runs in lifecycleScope, so the load is cancelled if the activity is destroyed; the progress
     * bar is hidden after either branch.
     */
    private fun loadIdentities() {
        lifecycleScope.launch {
            binding.progressBar.visibility = View.VISIBLE

            val result = identityManager.getAllIdentities()

            if (result.isSuccess) {
                val identities = result.getOrNull() ?: emptyList()

                adapter.submitList(identities)

                if (identities.isNotEmpty()) {
                    binding.emptyState.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                    binding.tvSelectedIdentity.visibility = View.VISIBLE

                    // Auto-select the active identity if there is one
                    val activeIdentity = identities.find { it.isActive }
                    if (activeIdentity != null) {
                        // activeIdentity came from this same list, so indexOf finds a valid index.
                        val position = identities.indexOf(activeIdentity)
                        selectIdentity(activeIdentity, position)
                    } else if (identities.size == 1) {
                        // Auto-select the only identity
                        selectIdentity(identities.first(), 0)
                    }
                } else {
                    // No identities - allow creating new one
                    binding.emptyState.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                    // Set directly because updateSelectButton is not called on this path.
                    binding.btnSelect.isEnabled = false
                    binding.tvSelectedIdentity.visibility = View.GONE
                }
            } else {
                // A failure without a message is reported as "Unknown error".
                val error = result.exceptionOrNull()?.message ?: "Unknown error"
                Toast.makeText(this@AuthActivity, "Error loading identities: $error", Toast.LENGTH_SHORT).show()
                binding.emptyState.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            }

            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * setCancelable(false) means the dialog can only be closed through its two buttons, so
     * onResult is called exactly once per dialog.
     */
    private fun showPasswordVerifyDialog(onResult: (Boolean) -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_enter_password, null)
        val etPassword = dialogView.findViewById<EditText>(R.id.etPassword)
        val tvPasswordHint = dialogView.findViewById<TextView>(R.id.tvPasswordHint)
        val tvForgotPassword = dialogView.findViewById<TextView>(R.id.tvForgotPassword)

        tvPasswordHint.text = "Enter password to use this identity"
        tvForgotPassword.visibility = View.GONE

        AlertDialog.Builder(this)
            .setTitle("Verify Password")
            .setView(dialogView)
            .setPositiveButton("Verify") { _, _ ->
                val password = etPassword.text.toString()
                // An empty entry counts as a failed check.
                if (password.isEmpty()) {
                    Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show()
                    onResult(false)
                } else if (hashPassword(password) == syncPasswordHash) {
                    onResult(true)
                } else {
                    Toast.makeText(this, "Wrong password. Try again.", Toast.LENGTH_SHORT).show()
                    onResult(false)
                }
            }
            .setNegativeButton("Cancel") { _, _ -> onResult(false) }
            .setCancelable(false)
            .show()
    }

    /**
     * SHA-256 over the UTF-8 bytes, encoded as Base64 without line breaks, giving 44 characters
     * for the 32-byte digest; if the digest cannot be computed, it falls back to the decimal
     * String.hashCode.
     */
    private fun hashPassword(password: String): String {
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            val hash = md.digest(password.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(hash, Base64.NO_WRAP)
        } catch (e: Exception) {
            password.hashCode().toString()
        }
    }

    internal fun returnIdentityToCaller(identity: Identity) {
        // A local copy replaces an empty challenge with a time-based one, e.g.
        // moonid_challenge_12345; this same value is signed, stored in the credential and returned
        // in the extras.
        val challenge = challenge.ifEmpty { "moonid_challenge_${System.currentTimeMillis()}" }
        // If signing throws, the caller gets RESULT_CANCELED and no credential.
        val signature = try {
            CryptoHelper.signIdentity(identity.moonID, MoonIDCredential.signedData(identity.moonID, challenge, nonce), this)
        } catch (e: Exception) {
            Toast.makeText(this, "Authentication failed. Please try again.", Toast.LENGTH_LONG).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        val credential = MoonIDCredential(
            moonID = identity.moonID,
            name = identity.name,
            publicKey = identity.publicKey,
            did = identity.did,
            challenge = challenge,
            nonce = nonce,
            signature = signature,
            timestamp = System.currentTimeMillis(),
            expiresIn = 300L
        )

        // The full credential travels as Gson JSON in "credential", and its main fields are also
        // sent as separate extras.
        val credentialJson = gson.toJson(credential)

        // Create result intent with comprehensive data
        val resultIntent = Intent().apply {
            putExtra("moon_id", identity.moonID)
            putExtra("credential", credentialJson)
            putExtra("code", credential.generateAuthorizationCode())
            putExtra("state", state)
            putExtra("nonce", nonce)
            putExtra("name", identity.name)
            putExtra("public_key", identity.publicKey)
            putExtra("did", identity.did)
            putExtra("signature", signature)
            putExtra("challenge", challenge)
            // This timestamp is read separately, so it can differ slightly from
            // credential.timestamp.
            putExtra("timestamp", System.currentTimeMillis())
            putExtra("redirect_uri", redirectUri)
            putExtra("notify_url", notifyUrl)
            // The label is required because inside Intent.apply, a plain action would resolve to
            // the Intent's own action property.
            putExtra("action", this@AuthActivity.action)
        }

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Up navigation cancels the request in the same way as the cancel button.
     */
    override fun onSupportNavigateUp(): Boolean {
        setResult(Activity.RESULT_CANCELED)
        finish()
        return true
    }

    /**
     * The result is set before super, because super finishes the activity and a result set after
     * that would not reach the caller.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }
}
