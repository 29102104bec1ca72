package com.hp.eprint.ppl.client.activities;

/**
 * The key store prompt that the Dashboard opens (request 9): the prompt of CredentialStorage.
 */
public class CredentialStorageGood extends CredentialStorage {
}
