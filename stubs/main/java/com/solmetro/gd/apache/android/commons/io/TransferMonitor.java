package com.solmetro.gd.apache.android.commons.io;

/**
 * Stand-in for the progress callback of the SDK's copy of commons-io, which the mail library's
 * fetch takes. No caller watches a transfer's progress, so it has no members.
 */
public interface TransferMonitor {
}
