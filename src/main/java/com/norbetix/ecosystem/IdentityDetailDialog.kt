/*
 * Shows one Identity's name, moonID, DID, public key and creation time in an AlertDialog. Two
 * buttons copy either the moonID or the public key to the clipboard and confirm with a toast. The
 * identity is read back from the fragment arguments on each access rather than kept in a field.
 */
package com.norbetix.ecosystem

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.norbetix.moonkeystore.Identity

/**
 * The identity travels in the arguments, so the framework can rebuild the dialog through the
 * no-argument constructor after a rotation or a process restore.
 */
class IdentityDetailDialog() : DialogFragment() {

    /**
     * putSerializable requires Identity to be Serializable. The key "identity" must match the one
     * read by the getter below.
     */
    constructor(identity: Identity) : this() {
        arguments = Bundle().apply { putSerializable("identity", identity) }
    }

    /**
     * Re-reads the arguments on every access. A dialog built through the no-argument constructor
     * without arguments throws IllegalStateException here.
     */
    @Suppress("DEPRECATION")
    private val identity: Identity get() = requireArguments().getSerializable("identity") as Identity

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // createdAt is printed with its own string form, not with the formatted date used in the
        // list rows.
        val message = """
            🌙 Identity Details
            
            Name: ${identity.name}
            MoonID: ${identity.moonID}
            DID: ${identity.did}
            
            Public Key:
            ${identity.publicKey}
            
            Created: ${identity.createdAt}
            
            Tap to copy any field.
        """.trimIndent()

        // AlertDialog buttons dismiss the dialog after their handler runs, so each copy also
        // closes it.
        return AlertDialog.Builder(requireContext())
            .setTitle("Identity Information")
            .setMessage(message)
            .setPositiveButton("Copy MoonID") { _, _ ->
                copyToClipboard("MoonID", identity.moonID)
            }
            .setNeutralButton("Copy Public Key") { _, _ ->
                copyToClipboard("Public Key", identity.publicKey)
            }
            .setNegativeButton("Close", null)
            .create()
    }

    /**
     * Replaces the current primary clip. The label is used both for the clip and in the toast, for
     * example "MoonID copied!".
     */
    private fun copyToClipboard(label: String, text: String) {
        val clipboard = requireContext().getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager

        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)

        Toast.makeText(requireContext(), "$label copied!", Toast.LENGTH_SHORT).show()
    }
}
