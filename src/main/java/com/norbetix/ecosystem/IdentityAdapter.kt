/*
 * Shows a list of Identity rows in a RecyclerView and reports taps, long presses and delete taps
 * back to the caller through the constructor callbacks. The adapter holds the only selection
 * state, a single row index, and passes an isSelected flag into ViewHolder.bind on every bind.
 * Each holder gets the same callbacks and flags once, when it is created, and reapplies text,
 * styling and listeners on each bind. In select mode the delete button is always hidden and the
 * selected row is highlighted. In normal mode isDeleteIconHidden decides per moonID whether the
 * delete button shows.
 */
package com.norbetix.ecosystem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norbetix.ecosystem.databinding.ItemIdentityBinding
import com.norbetix.moonkeystore.Identity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The callbacks and flags given here are handed unchanged to every ViewHolder in
 * onCreateViewHolder, so they stay fixed for the adapter's lifetime. isDeleteIconHidden is only
 * consulted when isSelectMode is false.
 */
class IdentityAdapter(
    private val onIdentityClick: (Identity) -> Unit,
    private val onDeleteClick: (Identity) -> Unit,
    private val isSelectMode: Boolean = false,
    private val isDeleteIconHidden: (String) -> Boolean = { false },
    private val onLongPress: ((Identity) -> Unit)? = null // Long press callback
) : ListAdapter<Identity, IdentityAdapter.ViewHolder>(IdentityDiffCallback()) {

    // A plain index into the current list, or -1 for no selection. submitList does not change it,
    // so it keeps pointing at the same index even when items move.
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val binding = ItemIdentityBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding, onIdentityClick, onDeleteClick, isSelectMode, isDeleteIconHidden, onLongPress)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val identity = getItem(position)
        val isSelected = position == selectedPosition
        holder.bind(identity, isSelected)
    }

    // Rebinds only the old and new rows instead of the whole list. For example, moving the
    // selection from 2 to 5 notifies items 2 and 5, and passing -1 clears the highlight by
    // rebinding only the old row.
    fun setSelectedPosition(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position

        // Notify previous and new selected items
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition)
        }
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    // Returns null instead of throwing for any index outside 0 until itemCount, such as
    // RecyclerView.NO_POSITION (-1).
    fun getIdentityAt(position: Int): Identity? {
        return if (position in 0 until itemCount) getItem(position) else null
    }

    class ViewHolder(
        private val binding: ItemIdentityBinding,
        private val onIdentityClick: (Identity) -> Unit,
        private val onDeleteClick: (Identity) -> Unit,
        private val isSelectMode: Boolean,
        private val isDeleteIconHidden: (String) -> Boolean,
        private val onLongPress: ((Identity) -> Unit)? // Long press callback
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Built once per holder and reused on every bind. It prints a two-digit day, a short month
         * name in the device's default locale and a four-digit year.
         */
        private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

        /**
         * Holders are recycled, so every branch sets visibility, colors and listeners explicitly.
         * Otherwise a holder last bound in another state would keep that stale styling.
         */
        fun bind(identity: Identity, isSelected: Boolean) {
            binding.apply {
                // Set text values
                tvName.text = identity.name
                tvMoonID.text = identity.moonID
                tvDid.text = identity.did
                tvCreatedAt.text = "Created: ${dateFormat.format(identity.createdAt)}"

                // Display shortened public key
                val publicKey = identity.publicKey
                // Keys longer than 30 characters show only their first and last 15 characters
                // around "...". A 64-character key becomes 15 + 3 + 15 = 33 characters after the
                // label, while a 30-character key is shown whole.
                tvPublicKey.text = if (publicKey.length > 30) {
                    "Public Key: ${publicKey.take(15)}...${publicKey.takeLast(15)}"
                } else {
                    "Public Key: $publicKey"
                }

                // Handle select mode vs normal mode
                if (isSelectMode) {
                    // In select mode, hide delete button and show selection state
                    btnDelete.visibility = View.GONE

                    // Highlight selected item with different background color
                    if (isSelected) {
                        // The selected card gets a raised elevation of 8 and a radius of 12,
                        // against 2 and 8 for an unselected card.
                        cardView.setCardBackgroundColor(
                            ContextCompat.getColor(root.context, R.color.selected_background)
                        )
                        cardView.cardElevation = 8f
                        cardView.radius = 12f
                    } else {
                        cardView.setCardBackgroundColor(
                            ContextCompat.getColor(root.context, R.color.card_normal_background)
                        )
                        cardView.cardElevation = 2f
                        cardView.radius = 8f
                    }
                } else {
                    // In normal mode, check if delete icon should be hidden
                    val shouldHideIcon = isDeleteIconHidden(identity.moonID)
                    // The same flag controls both visibility and the listener, so a hidden button
                    // never keeps a listener from an earlier bind.
                    btnDelete.visibility = if (shouldHideIcon) View.GONE else View.VISIBLE

                    // Reset card background to normal
                    cardView.setCardBackgroundColor(
                        ContextCompat.getColor(root.context, R.color.card_normal_background)
                    )
                    cardView.cardElevation = 2f
                    cardView.radius = 8f

                    // Set delete button listener (only if icon should be visible)
                    if (!shouldHideIcon) {
                        // The lambda captures the identity of this bind. Rebinding the holder to
                        // another item replaces the listener.
                        btnDelete.setOnClickListener {
                            onDeleteClick(identity)
                        }
                    } else {
                        // Remove click listener if the icon is hidden
                        btnDelete.setOnClickListener(null)
                    }
                }

                // Set click listeners (works for both modes)
                root.setOnClickListener {
                    // Fires in both modes. The holder never changes the highlight itself, so the
                    // selection only moves when setSelectedPosition is called.
                    onIdentityClick(identity)
                }
                
                // Long press listener
                if (onLongPress != null) {
                    // Because the listener returns true, a long press does not also fire the click
                    // listener.
                    root.setOnLongClickListener {
                        onLongPress.invoke(identity)
                        true // Consume the long click event
                    }
                    root.isLongClickable = true
                } else {
                    root.setOnLongClickListener(null)
                }

                // Show/hide active indicator
                indicatorActive.visibility = if (identity.isActive) View.VISIBLE else View.GONE
            }
        }
    }
}
