package com.norbetix.ecosystem

import androidx.recyclerview.widget.DiffUtil
import com.norbetix.moonkeystore.Identity

/**
 * Rows are the same identity when their MoonIDs match; a row is redrawn when any field changed.
 */
class IdentityDiffCallback : DiffUtil.ItemCallback<Identity>() {
    override fun areItemsTheSame(oldItem: Identity, newItem: Identity): Boolean =
        oldItem.moonID == newItem.moonID

    override fun areContentsTheSame(oldItem: Identity, newItem: Identity): Boolean =
        oldItem == newItem
}
