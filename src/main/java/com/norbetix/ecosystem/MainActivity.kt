/*
 * Shows the main list of identities read from IdentityManager and sends menu, button and deep-link
 * actions on to other screens. Every list refresh goes through loadIdentities, which runs in
 * lifecycleScope and is started by onCreate, onResume, a successful create result, a local
 * DATA_CHANGED broadcast, swipe-to-refresh, the refresh menu item, a tap on the sync status and a
 * finished delete. An optional password is stored as a hash in shared preferences, mirrored in
 * syncPasswordHash, and gates identity deletion. A persisted set of moonIDs decides, through an
 * adapter callback, which rows hide their delete icon.
 */
package com.norbetix.ecosystem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.norbetix.ecosystem.databinding.ActivityMainBinding
import com.norbetix.moonkeystore.Identity
import kotlinx.coroutines.launch

/**
 * Owns the binding, adapter and preferences for the main list; onCreate must run first because
 * every handler below reads these lateinit fields.
 */
class MainActivity : AppCompatActivity() {
    
    /**
     * Assigned in onCreate before anything touches a view; every later method reaches views only
     * through this binding.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Obtained from IdentityManager.getInstance(this) in onCreate; it is the only source of
     * identity data that this screen loads or deletes.
     */
    lateinit var identityManager: IdentityManager
    private lateinit var adapter: IdentityAdapter
    /**
     * One preferences file holds two keys, "sync_password_hash" and "hidden_delete_icons", so both
     * the password and the icon settings survive restarts.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Null means no password is set. Every verify hashes the typed text and compares it with this
     * value, and every set, change or remove writes the preference and this field together so the
     * two stay equal.
     */
    private var syncPasswordHash: String? = null
    
    // Set to store hidden delete icons
    private val hiddenDeleteIcons = mutableSetOf<String>()
    
    // BroadcastReceiver for data changes
    private lateinit var dataChangedReceiver: BroadcastReceiver

    companion object {
        private var currentInstance: MainActivity? = null
        @JvmStatic
        fun getCurrentInstance(): MainActivity? = currentInstance
    }
    
    /**
     * Registered as a property initializer so the launcher exists before the activity starts. It
     * reloads only on RESULT_OK, while onResume still reloads when this screen returns to the
     * foreground.
     */
    private val createIdentityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            loadIdentities()
        }
    }
    
    /**
     * The order of the steps matters: binding, identityManager and prefs must be set before
     * setupUI and the loads that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setSupportActionBar(binding.toolbar)
        
        // Popup menu theme
        binding.toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_PopupMenu)
        
        identityManager = IdentityManager.getInstance(this)
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = getSharedPreferences("moonid_sync_prefs", MODE_PRIVATE)
        // Null is returned when no password was ever set or after it was removed, which leaves
        // deletion without a password check.
        syncPasswordHash = prefs.getString("sync_password_hash", null)
        
        // Creates the adapter, which loadIdentities needs for submitList.
        setupUI()
        setupBroadcastReceivers()
        // Fills hiddenDeleteIcons from prefs; the adapter reads the set only when rows bind, and
        // that happens after the launched load submits a list.
        loadHiddenIconsState()
        handleAuthRequest()
        loadIdentities()
    }
    
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so that handleAuthRequest reads the new URI rather
        // than the one from the first launch.
        setIntent(intent)
        handleAuthRequest()
    }
    
    private fun setupBroadcastReceivers() {
        // Reacts only to the DATA_CHANGED action; any other action that reaches it is ignored by
        // the when.
        dataChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "com.norbetix.ecosystem.DATA_CHANGED" -> {
                        // View updates run on the UI thread.
                        runOnUiThread {
                            Log.d("MainActivity", "Data changed, refreshing...")
                            loadIdentities()
                            binding.tvSyncStatus.text = "Data updated"
                            binding.tvSyncStatus.visibility = View.VISIBLE
                            // Each broadcast posts its own hide after 3000 ms through a new
                            // Handler, so a second broadcast inside that window can be hidden
                            // early by the first one's callback.
                            Handler(Looper.getMainLooper()).postDelayed({
                                binding.tvSyncStatus.visibility = View.GONE
                            }, 3000)
                        }
                    }
                }
            }
        }
        
        val intentFilter = IntentFilter("com.norbetix.ecosystem.DATA_CHANGED")
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app through
        // the same manager arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataChangedReceiver, intentFilter)
    }
    
    /**
     * Forwards the URI to AuthActivity only when the scheme is "moonid"; no data or any other
     * scheme does nothing. The local val intent shadows the activity's intent property inside the
     * block.
     */
    private fun handleAuthRequest() {
        val uri = intent?.data
        if (uri != null && uri.scheme == "moonid") {
            val intent = Intent(this, AuthActivity::class.java)
            intent.data = uri
            startActivity(intent)
        }
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // Item id 999 is added in code and handled by the matching 999 branch in
        // onOptionsItemSelected, so it must not clash with ids inflated from main_menu.
        menu.add(Menu.NONE, 999, 0, "Refresh")
            .setIcon(R.drawable.refresh)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        
        // Set password option title based on current state
        val passwordItem = menu.findItem(R.id.menu_password)
        // invalidateOptionsMenu after setting or removing the password re-runs this method, so the
        // title follows syncPasswordHash.
        if (passwordItem != null) {
            if (syncPasswordHash == null) {
                passwordItem.title = "Authentication Enable"
            } else {
                passwordItem.title = "Change Password"
            }
        }
        
        return true
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to consume the click; unknown ids fall through to the
        // superclass.
        return when (item.itemId) {
            R.id.menu_qr_scan -> {
                val intent = Intent(this, QRScannerActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.menu_developers -> {
                val intent = Intent(this, DevelopersActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.menu_cross -> {
                openCrossBackup()
                true
            }
            // Help opens the same DevelopersActivity as menu_developers.
            R.id.menu_help -> {
                openHelp()
                true
            }
            R.id.menu_about -> {
                openAbout()
                true
            }
            R.id.menu_password -> {
                showPasswordManagementDialog()
                true
            }
            // Reloads in the background; the toast appears at once, before the data arrives.
            999 -> {
                loadIdentities()
                Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    
    private fun setupUI() {
        // Each callback carries the tapped Identity; a delete tap passes only its moonID on to the
        // password-gated deleteIdentity.
        adapter = IdentityAdapter(
            onIdentityClick = { identity ->
                showIdentityDetails(identity)
            },
            onDeleteClick = { identity ->
                deleteIdentity(identity.moonID)
            },
            isDeleteIconHidden = { moonID ->
                hiddenDeleteIcons.contains(moonID)
            },
            onLongPress = { identity ->
                showLongPressOptions(identity)
            }
        )
        
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        
        // Launched through createIdentityLauncher so that the result callback can reload the list.
        binding.fabCreateIdentity.setOnClickListener {
            val intent = Intent(this, CreateIdentityActivity::class.java)
            createIdentityLauncher.launch(intent)
        }
        
        // Setup Business Class button
        binding.btnBusinessClass.setOnClickListener {
            Toast.makeText(this, "Business Class - Coming Soon!", Toast.LENGTH_SHORT).show()
        }
        
        // Setup Recover ID button
        binding.btnRecoverId.setOnClickListener {
            val intent = Intent(this, RecoveryActivity::class.java)
            startActivity(intent)
            // Replaces the default transition with fades for this screen change.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        
        // Sync status click to refresh
        binding.tvSyncStatus.setOnClickListener {
            loadIdentities()
        }
        
        // Swipe to refresh
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadIdentities()
            // The swipe spinner is cleared at once while the load continues; progressBar shows the
            // actual load.
            binding.swipeRefreshLayout.isRefreshing = false
        }
        
        // Hide sync hint button
        binding.btnSyncHint.visibility = View.GONE
    }
    
    /**
     * With no password set it goes straight to setting one; otherwise it offers change or removal.
     */
    private fun showPasswordManagementDialog() {
        if (syncPasswordHash == null) {
            showSetPasswordDialog()
        } else {
            AlertDialog.Builder(this)
                .setTitle("Password")
                .setMessage("Manage your password")
                .setPositiveButton("Change Password") { _, _ ->
                    showChangePasswordDialog()
                }
                .setNegativeButton("Disable Authentication") { _, _ ->
                    showRemovePasswordConfirmation()
                }
                .setNeutralButton("Cancel", null)
                .show()
        }
    }
    
    /**
     * Validation order is empty, then mismatch, then length; for example "abc" typed twice passes
     * the first two and fails the 4-character minimum. The dialog closes on any button, so on bad
     * input the user must reopen it from the menu.
     */
    private fun showSetPasswordDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_set_password, null)
        val etPassword = dialogView.findViewById<EditText>(R.id.etPassword)
        val etConfirmPassword = dialogView.findViewById<EditText>(R.id.etConfirmPassword)
        val tvPasswordHint = dialogView.findViewById<TextView>(R.id.tvPasswordHint)
        
        tvPasswordHint.text = "Set a password to secure your identity"
        
        AlertDialog.Builder(this)
            .setTitle("Set Password")
            .setView(dialogView)
            .setPositiveButton("Set Password") { _, _ ->
                val password = etPassword.text.toString()
                val confirmPassword = etConfirmPassword.text.toString()
                
                when {
                    password.isEmpty() || confirmPassword.isEmpty() -> {
                        Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show()
                    }
                    password != confirmPassword -> {
                        Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show()
                    }
                    password.length < 4 -> {
                        Toast.makeText(this, "Password must be at least 4 characters", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // The hash, not the text, is stored; hashPassword gives the same output
                        // for the same input, which is what later comparisons rely on.
                        val hashedPassword = hashPassword(password)
                        prefs.edit().putString("sync_password_hash", hashedPassword).apply()
                        syncPasswordHash = hashedPassword
                        // Redraws the menu so that its title switches to "Change Password".
                        invalidateOptionsMenu()
                        Toast.makeText(this, "Password set successfully", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Skip for Now") { _, _ ->
                Toast.makeText(this, "You can set password later from menu", Toast.LENGTH_SHORT).show()
            }
            .show()
    }
    
    /**
     * Field checks run before the current password is verified, and nothing is written unless the
     * hash of the current password matches syncPasswordHash.
     */
    private fun showChangePasswordDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val etCurrentPassword = dialogView.findViewById<EditText>(R.id.etCurrentPassword)
        val etNewPassword = dialogView.findViewById<EditText>(R.id.etNewPassword)
        val etConfirmNewPassword = dialogView.findViewById<EditText>(R.id.etConfirmNewPassword)
        
        AlertDialog.Builder(this)
            .setTitle("Change Password")
            .setView(dialogView)
            .setPositiveButton("Change Password") { _, _ ->
                val currentPassword = etCurrentPassword.text.toString()
                val newPassword = etNewPassword.text.toString()
                val confirmNewPassword = etConfirmNewPassword.text.toString()
                
                when {
                    currentPassword.isEmpty() || newPassword.isEmpty() || confirmNewPassword.isEmpty() -> {
                        Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show()
                    }
                    newPassword != confirmNewPassword -> {
                        Toast.makeText(this, "New passwords do not match", Toast.LENGTH_SHORT).show()
                    }
                    newPassword.length < 4 -> {
                        Toast.makeText(this, "New password must be at least 4 characters", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // A wrong current password leaves both the preference and the field
                        // unchanged.
                        val currentHash = hashPassword(currentPassword)
                        if (currentHash == syncPasswordHash) {
                            val newHash = hashPassword(newPassword)
                            prefs.edit().putString("sync_password_hash", newHash).apply()
                            // No invalidateOptionsMenu is needed here; the title stays "Change
                            // Password" while a hash exists.
                            syncPasswordHash = newHash
                            Toast.makeText(this, "Password changed successfully", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this, "Current password is incorrect", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    /**
     * Removal always goes through password verification first.
     */
    private fun showRemovePasswordConfirmation() {
        showVerifyCurrentPasswordDialog()
    }
    
    private fun showVerifyCurrentPasswordDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_enter_password, null)
        val etPassword = dialogView.findViewById<EditText>(R.id.etPassword)
        val tvPasswordHint = dialogView.findViewById<TextView>(R.id.tvPasswordHint)
        val tvForgotPassword = dialogView.findViewById<TextView>(R.id.tvForgotPassword)
        
        tvPasswordHint.text = "Enter current password to remove password"
        // Hides the forgot-password link, so the only ways out are the correct password or cancel.
        tvForgotPassword.visibility = View.GONE
        
        AlertDialog.Builder(this)
            .setTitle("Verify Password")
            .setView(dialogView)
            .setPositiveButton("Verify & Remove") { _, _ ->
                val password = etPassword.text.toString()
                
                if (password.isEmpty()) {
                    Toast.makeText(this, "Please enter current password", Toast.LENGTH_SHORT).show()
                    // Leaves only the click lambda; the dialog still closes.
                    return@setPositiveButton
                }
                
                val hashedPassword = hashPassword(password)
                // A match only opens the second confirmation; the hash stays stored until that
                // dialog is accepted.
                if (hashedPassword == syncPasswordHash) {
                    showFinalRemoveConfirmation()
                } else {
                    Toast.makeText(this, "Incorrect password", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    /**
     * Removing the key makes the next getString return null, so later launches also start without
     * a password.
     */
    private fun showFinalRemoveConfirmation() {
        AlertDialog.Builder(this)
            .setTitle("Remove Password")
            .setMessage("Are you sure you want to remove password?\n\nWARNING:\n- Authentication operations will no longer require password\n- Anyone with access to your device can sync identities\n- You can set password again anytime from menu")
            .setPositiveButton("Yes, Remove") { _, _ ->
                prefs.edit().remove("sync_password_hash").apply()
                // Clearing the field at once lets deletion skip verification without a restart.
                syncPasswordHash = null
                invalidateOptionsMenu()
                Toast.makeText(this, "Password removed successfully", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    /**
     * The label and the toggle direction are fixed from the state when the dialog opens; the
     * button flips that state.
     */
    private fun showLongPressOptions(identity: Identity) {
        val isCurrentlyHidden = hiddenDeleteIcons.contains(identity.moonID)
        
        val builder = AlertDialog.Builder(this)
            .setTitle(identity.name)
            .setMessage("Manage delete icon visibility")
        
        builder.setPositiveButton(if (isCurrentlyHidden) "Show Delete Icon" else "Hide Delete Icon") { _, _ ->
            toggleDeleteIconVisibility(identity.moonID, !isCurrentlyHidden)
        }
        .setNegativeButton("Cancel", null)
        .show()
    }
    
    /**
     * Updates the set, persists it, then redraws just the affected row.
     */
    private fun toggleDeleteIconVisibility(moonID: String, hide: Boolean) {
        if (hide) {
            hiddenDeleteIcons.add(moonID)
        } else {
            hiddenDeleteIcons.remove(moonID)
        }
        
        saveHiddenIconsState()
        
        // Update only the specific item
        val position = adapter.currentList.indexOfFirst { it.moonID == moonID }
        if (position != -1) {
            adapter.notifyItemChanged(position)
        }
        
        Toast.makeText(this, if (hide) "Delete icon hidden" else "Delete icon visible", Toast.LENGTH_SHORT).show()
    }
    
    /**
     * For example, a set holding "a" and "b" is stored as "a,b", in the set's iteration order.
     */
    private fun saveHiddenIconsState() {
        val hiddenListString = hiddenDeleteIcons.joinToString(",")
        prefs.edit().putString("hidden_delete_icons", hiddenListString).apply()
    }
    
    /**
     * Clears the set first so that a reload replaces the contents instead of merging. For example,
     * "a,,b" splits to "a", "", "b", and the filter keeps "a" and "b".
     */
    private fun loadHiddenIconsState() {
        val hiddenListString = prefs.getString("hidden_delete_icons", "")
        hiddenDeleteIcons.clear()
        if (!hiddenListString.isNullOrEmpty()) {
            hiddenDeleteIcons.addAll(hiddenListString.split(",").filter { it.isNotEmpty() })
        }
    }
    
    /**
     * Public and launched in lifecycleScope, so several calls can overlap; each shows the progress
     * bar, asks IdentityManager for a Result, and then shows either the list, the empty state or
     * an error.
     */
    fun loadIdentities() {
        lifecycleScope.launch {
            try {
                binding.progressBar.visibility = View.VISIBLE
                binding.tvEmptyMessage.text = "Loading identities..."
                
                // The returned Result carries either the identity list or the exception, and the
                // branches below handle both.
                val result = identityManager.getAllIdentities()
                
                if (result.isSuccess) {
                    // A success carrying null is treated as an empty list.
                    val identities = result.getOrNull() ?: emptyList()
                    Log.d("MainActivity", "Loaded ${identities.size} identities")
                    // The list is submitted even when empty, so rows from an earlier load are
                    // cleared.
                    adapter.submitList(identities)
                    
                    if (identities.isEmpty()) {
                        binding.emptyState.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                        binding.tvEmptyMessage.text = "No identities found\nTap + to create one"
                        binding.btnSyncHint.visibility = View.GONE
                    } else {
                        binding.emptyState.visibility = View.GONE
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.btnSyncHint.visibility = View.GONE
                        
                        // Update identity count
                        binding.tvIdentityCount.text = "${identities.size} identities"
                        binding.tvIdentityCount.visibility = View.VISIBLE
                    }
                    
                    updateLastSyncTime()
                    
                } else {
                    Toast.makeText(this@MainActivity, "Error loading identities: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
                    // The adapter keeps its previous list here; only the visibility switches to
                    // the empty state.
                    binding.tvEmptyMessage.text = "Error loading data\nPull down to refresh"
                    binding.emptyState.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Exceptions thrown inside the block end up here and show a toast, and the views
                // keep whatever state was set before the throw.
                Log.e("MainActivity", "Unexpected error loading identities", e)
                Toast.makeText(this@MainActivity, "Unexpected error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on every path, including the exception path, so the progress bar never
                // stays visible after a load ends.
                binding.progressBar.visibility = View.GONE
            }
        }
    }
    
    /**
     * Only hides the view; no time is computed or shown.
     */
    private fun updateLastSyncTime() {
        // Hide last sync time
        binding.tvLastSync.visibility = View.GONE
    }
    
    private fun showIdentityDetails(identity: Identity) {
        val dialog = IdentityDetailDialog(identity)
        // The tag "identity_detail" identifies the dialog fragment in the fragment manager.
        dialog.show(supportFragmentManager, "identity_detail")
    }
    
    /**
     * A stored hash requires a correct password before the delete confirmation; without one the
     * confirmation shows directly.
     */
    private fun deleteIdentity(moonID: String) {
        if (syncPasswordHash != null) {
            showPasswordVerifyDialog(
                title = "Verify Password",
                hint = "Enter password to delete this identity",
                onResult = { success ->
                    if (success) {
                        showDeleteConfirmationDialog(moonID)
                    } else {
                        Toast.makeText(this, "Wrong password. Try again.", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        } else {
            showDeleteConfirmationDialog(moonID)
        }
    }
    
    /**
     * setCancelable(false) blocks back and outside-touch dismissal, so each exit goes through a
     * button, and each button path calls onResult exactly once.
     */
    private fun showPasswordVerifyDialog(
        title: String = "Verify Password",
        hint: String = "Enter your password",
        onResult: (Boolean) -> Unit
    ) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_enter_password, null)
        val etPassword = dialogView.findViewById<EditText>(R.id.etPassword)
        val tvPasswordHint = dialogView.findViewById<TextView>(R.id.tvPasswordHint)
        val tvForgotPassword = dialogView.findViewById<TextView>(R.id.tvForgotPassword)
        
        tvPasswordHint.text = hint
        tvForgotPassword.visibility = View.GONE
        
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(dialogView)
            .setPositiveButton("Verify") { _, _ ->
                val password = etPassword.text.toString()
                
                if (password.isEmpty()) {
                    Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show()
                    // An empty entry counts as a failed check, and the caller is told false.
                    onResult(false)
                    return@setPositiveButton
                }
                
                val hashedPassword = hashPassword(password)
                if (hashedPassword == syncPasswordHash) {
                    onResult(true)
                } else {
                    Toast.makeText(this, "Wrong password. Try again.", Toast.LENGTH_SHORT).show()
                    onResult(false)
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
                onResult(false)
            }
            .setCancelable(false)
            .show()
    }
    
    /**
     * The identity is removed only after this second confirmation, inside a coroutine.
     */
    private fun showDeleteConfirmationDialog(moonID: String) {
        AlertDialog.Builder(this)
            .setTitle("Delete Identity")
            .setMessage("Are you sure you want to delete this identity?\n\nYou can recover deleted identities within 30 days from Recovery section.\n\nAfter 30 days, identity will be permanently deleted.")
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch {
                    // Returns a Result of Boolean, where failure carries an exception and success
                    // says whether anything was deleted.
                    val result = identityManager.deleteIdentity(moonID)
                    if (result.isSuccess) {
                        // getOrThrow cannot throw here because isSuccess was checked just above.
                        val deleted = result.getOrThrow()
                        if (deleted) {
                            Toast.makeText(this@MainActivity, "Identity deleted", Toast.LENGTH_SHORT).show()
                            // Reloads only after a confirmed deletion; a false result leaves the
                            // list unchanged.
                            loadIdentities()
                        } else {
                            Toast.makeText(this@MainActivity, "Failed to delete identity", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@MainActivity, "Error: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    /**
     * Produces SHA-256 over the UTF-8 bytes, Base64-encoded without line breaks, so the 32-byte
     * digest becomes a 44-character single-line string for the preference.
     */
    private fun hashPassword(password: String): String {
        return try {
            val md = java.security.MessageDigest.getInstance("SHA-256")
            val digest = md.digest(password.toByteArray(Charsets.UTF_8))
            android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP)
        } catch (e: Exception) {
            // If the digest throws, the decimal String.hashCode of the password is returned
            // instead.
            password.hashCode().toString()
        }
    }
    
    private fun openCrossBackup() {
        // Opens the backup screen with no extras and no result.
        val intent = Intent(this, ProductionCrossBackupActivity::class.java)
        startActivity(intent)
    }
    
    private fun openHelp() {
        val intent = Intent(this, DevelopersActivity::class.java)
        startActivity(intent)
    }
    
    /**
     * Shows a fixed message dialog and changes no state.
     */
    private fun openAbout() {
        AlertDialog.Builder(this)
            .setTitle("About MoonID")
            .setMessage("MoonID v1.0.0\n\nDecentralized Identity System\n\n© 2024 Acme Collective")
            .setPositiveButton("OK", null)
            .show()
    }
    
    override fun onResume() {
        super.onResume()
        Log.d("MainActivity", "App resumed, continuing operations")
        // Runs on every return to the foreground, and also right after onCreate, so a first start
        // issues two loads.
        loadIdentities()
    }
    
    override fun onPause() {
        super.onPause()
    }
    
    /**
     * Unregistering pairs with setupBroadcastReceivers; the catch also covers a
     * dataChangedReceiver that was never assigned because onCreate stopped early.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dataChangedReceiver)
        } catch (e: Exception) {
            // Ignore
        }
    }
    
    /**
     * Has the public (View) signature that layout android:onClick handlers need; it only hides the
     * card and keeps no state.
     */
    fun onCloseSyncCard(view: View) {
        binding.cardSyncSuccess.visibility = View.GONE
    }
}
