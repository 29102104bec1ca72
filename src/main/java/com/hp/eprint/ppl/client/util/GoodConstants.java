/*
 * Shared constants: a transfer-file name and two timeouts, 300000 and 450000.
 */
package com.hp.eprint.ppl.client.util;

public final class GoodConstants {
	
	public static final String GOOD_TRANSFER_FILE = "good.transfer_file";
	public static final int DEFAULT_TIMEOUT = ( 1000 * 60 * 5);
	public static final int EXTENDED_TIMEOUT = (1000 * 30 * 5) + DEFAULT_TIMEOUT;
	
	
}
