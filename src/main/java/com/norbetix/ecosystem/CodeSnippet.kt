package com.norbetix.ecosystem

// Definindo a estrutura dos dados para cada snippet de código
data class CodeSnippet(
    val title: String,
    val language: String,
    val code: String,
    val description: String
)
