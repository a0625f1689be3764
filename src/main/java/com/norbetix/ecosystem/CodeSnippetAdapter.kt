/*
 * Displays CodeSnippet items in a RecyclerView, with ListAdapter diffing submitted lists through
 * CodeSnippetDiffCallback. onCreateViewHolder inflates one binding per holder and passes it the
 * copy callback, and onBindViewHolder fills that holder from the item at its position.
 */
package com.norbetix.ecosystem

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norbetix.ecosystem.databinding.ItemCodeSnippetBinding

class CodeSnippetAdapter(
    private val onCopyClick: (CodeSnippet) -> Unit
) : ListAdapter<CodeSnippet, CodeSnippetAdapter.ViewHolder>(CodeSnippetDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val binding = ItemCodeSnippetBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding, onCopyClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(
        private val binding: ItemCodeSnippetBinding,
        private val onCopyClick: (CodeSnippet) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(snippet: CodeSnippet) {
            binding.tvTitle.text = snippet.title
            binding.tvDescription.text = snippet.description
            binding.tvCode.text = snippet.code
            // The label is shown uppercased, but the colour choice below matches the raw value, so
            // "Kotlin" falls to the default colour.
            binding.tvLanguage.text = snippet.language.uppercase()

            // Background color of the code block based on language
            when (snippet.language) {
                "kotlin" -> binding.tvCode.setBackgroundColor(0xFFF5F5F5.toInt())
                "xml" -> binding.tvCode.setBackgroundColor(0xFFE8F5E9.toInt())
                else -> binding.tvCode.setBackgroundColor(0xFFF3E5F5.toInt())
            }

            // Setup copy button
            binding.btnCopy.setOnClickListener {
                // The listener is set again on every bind, so a recycled holder reports the
                // snippet it now shows.
                onCopyClick(snippet)
            }

            // Expand/collapse functionality for long code; every bind starts collapsed
            binding.tvCode.maxLines = 3
            // A tap switches between 3 and unlimited lines, and this relies on maxLines being
            // exactly 3 while collapsed.
            binding.tvCode.setOnClickListener {
                // Toggle between collapsed and expanded view
                binding.tvCode.maxLines = if (binding.tvCode.maxLines == 3) Int.MAX_VALUE else 3
            }
        }
    }
}
