/*
 * User decisions about an allowed scheme, with none meaning no decision.
 */
package com.hp.epe.security.network;

/**
 * Types of User allowed scheme.
 */
public enum UserSslState {
    user_allowed_always,
    user_allowed_once,
    user_denied_prompt,
    none
}
