package com.norbetix.ecosystem

import androidx.recyclerview.widget.DiffUtil

/**
 * Snippets are the same item when their titles match; a row is redrawn when any field changed.
 */
class CodeSnippetDiffCallback : DiffUtil.ItemCallback<CodeSnippet>() {
    override fun areItemsTheSame(oldItem: CodeSnippet, newItem: CodeSnippet): Boolean =
        oldItem.title == newItem.title

    override fun areContentsTheSame(oldItem: CodeSnippet, newItem: CodeSnippet): Boolean =
        oldItem == newItem
}
