/*
 * Holds a token's display name and code as two mutable strings.
 */
package com.zalrino.android.token

data class TokenInfo(var name: String, var tokenCode: String)
