/*
 * Thin wrappers over refreshSession: one returns only the access string, the other returns the
 * whole credential.
 */
package app.bridge

suspend fun refreshAccess(tokens: TokenManager, forceRefresh: Boolean): String =
    tokens.refreshSession(forceRefresh).access

suspend fun refreshCredential(bridge: WebBridge, forceRefresh: Boolean): AccessCredential =
    bridge.tokens.refreshSession(forceRefresh)
