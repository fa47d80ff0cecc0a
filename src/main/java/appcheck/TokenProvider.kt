/*
 * A token with its receipt time and lifetime in milliseconds, a provider that may cache one, and a
 * result carrying a token string or an error.
 */
package appcheck

class AppCheckToken(
    @JvmField val token: String,
    @JvmField val receivedAtMillis: Long,
    @JvmField val expiresInMillis: Long,
)

class TokenProvider {
    @JvmField var cachedToken: AppCheckToken? = null
}

class TokenResult(@JvmField val token: String, @JvmField val error: Exception?) {
    companion object {
        /**
         * The result of a cached token, with no error.
         */
        @JvmStatic
        fun fromToken(token: AppCheckToken?): TokenResult = TokenResult(token!!.token, null)
    }
}
