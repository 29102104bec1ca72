package com.solmetro.gd.apache.android.commons.io;

/**
 * Stand-in for the progress callback of the SDK's copy of commons-io, which the mail library's
 * fetch reports to. Placeholder: the e-mail issue (9) gives it its members.
 */
public interface TransferMonitor {
}
