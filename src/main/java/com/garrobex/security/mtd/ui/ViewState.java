/*
 * Life-cycle states that BaseUI.setState moves through; each holds a private int code from 0 to 3.
 */
package com.garrobex.security.mtd.ui;

/** States for view life-cycle notifications */
public enum ViewState {
	STATE_CREATED( 0x00 ),
	STATE_ACTIVE( 0x01 ),
	STATE_PAUSED( 0x02 ),
	STATE_DESTROYED( 0x03 );

	private int value;

	private ViewState( int val ) {
		this.value = val;
	}
};
