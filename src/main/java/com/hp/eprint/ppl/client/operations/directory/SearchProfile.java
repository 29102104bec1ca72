/*
 * Search detail levels. DirectorySearchOperation sends them as lowercased names in the profile
 * parameter.
 */
package com.hp.eprint.ppl.client.operations.directory;

public enum SearchProfile {
	FULL,
	INTERMEDIARY,
	COMPACT;
}
