/*
 * Multi-factor sign-in types: a base assertion with phone and TOTP kinds, and a phone credential
 * built from a verification id and code.
 */
package auth

import com.google.firebase.auth.FirebaseAuth

open class FactorAssertion

class PhoneFactorAssertion(@JvmField val credential: PhoneCredential) : FactorAssertion()

class TotpFactorAssertion : FactorAssertion()

class PhoneCredential(@JvmField val verificationId: String, @JvmField val verificationCode: String) {
    companion object {
        @JvmStatic
        fun of(verificationId: String, verificationCode: String): PhoneCredential =
            PhoneCredential(verificationId, verificationCode)
    }
}

/**
 * Holds the FirebaseAuth that a sign-in result is reported to.
 */
class AuthResultListener(@JvmField val auth: FirebaseAuth)
