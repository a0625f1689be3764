/*
 * Shows a list of Identity records in a RecyclerView, each row with recover and permanent-delete
 * buttons. submitList replaces the whole list and redraws it. Each ViewHolder receives the
 * adapter's two callbacks when it is created and passes them the identity it is currently showing.
 */
package com.norbetix.ecosystem

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norbetix.ecosystem.databinding.ItemRecoveryIdentityBinding
import com.norbetix.moonkeystore.Identity
import java.text.SimpleDateFormat
import java.util.Locale

class RecoveryAdapter(
    private val onRecoverClick: (Identity) -> Unit,
    private val onPermanentDeleteClick: (Identity) -> Unit
) : RecyclerView.Adapter<RecoveryAdapter.ViewHolder>() {

    /**
     * Owned by the adapter. submitList copies the elements in, so later changes to the caller's
     * list do not show until submitList is called again.
     */
    private val items = mutableListOf<Identity>()

    fun submitList(newList: List<Identity>) {
        items.clear()
        items.addAll(newList)
        // Redraws every row without diffing.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemRecoveryIdentityBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding, onRecoverClick, onPermanentDeleteClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(
        private val binding: ItemRecoveryIdentityBinding,
        private val onRecoverClick: (Identity) -> Unit,
        private val onPermanentDeleteClick: (Identity) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(identity: Identity) {
            binding.tvName.text = identity.name
            binding.tvMoonID.text = identity.moonID
            binding.tvDid.text = "DID: ${identity.did}"
            // Formats the creation time as day, short month name, year and 24-hour time, in the
            // device locale.
            val sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault())
            binding.tvCreatedAt.text = "Created: ${sdf.format(identity.createdAt)}"

            // The listeners are set again on every bind, so a recycled holder reports the identity
            // it now shows rather than an earlier one.
            binding.btnRecover.setOnClickListener { onRecoverClick(identity) }
            binding.btnDeletePermanent.setOnClickListener { onPermanentDeleteClick(identity) }
        }
    }
}
