package com.garrobex.security.mtd.keys;

/**
 * The BiometricPrompt authenticator as AuthenticatorFactory picks it for Samsung devices; it works
 * as PromptAuthenticator does.
 */
public final class SamsungAuthenticator extends PromptAuthenticator {
}
