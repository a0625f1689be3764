package com.norbetix.moonid.sdk.models

import com.norbetix.moonid.sdk.MoonIDSDK
import java.util.UUID

/**
 * MoonIDAuthRequest
 * 
 * Represents an authentication request from a client app.
 */
data class MoonIDAuthRequest(
    val appId: String,
    val action: String = "login",
    val nonce: String = MoonIDSDK.generateNonce(),
    val redirectUri: String = "",
    val state: String = UUID.randomUUID().toString(),
    val scopes: List<String> = listOf("email", "profile"),
    val responseType: String = "code"
)
