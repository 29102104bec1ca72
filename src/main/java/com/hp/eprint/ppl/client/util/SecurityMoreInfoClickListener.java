/*
 * Click listener that opens the security details screen for the SslType it was built with, sending
 * that type as a serializable extra.
 */
package com.hp.eprint.ppl.client.util;

import android.content.Intent;
import android.view.View;

import com.hp.epe.security.network.SslType;

public class SecurityMoreInfoClickListener implements View.OnClickListener{

	
	private SslType mSslType;
	
	public SecurityMoreInfoClickListener(SslType sslType) {
		mSslType=sslType;
	}
	
	@Override
	public void onClick(View v) {
		// The action is an implicit one prefixed with the caller's package name, so it only starts
		// something declaring a matching intent filter; the extra key must equal the one the
		// activity reads.
		Intent intent = new Intent(v.getContext().getPackageName() + ".ACTION_LAUNCH_MORE_INFO_ACTIVITY");
		intent.putExtra("com.hp.eprint.ppl.client.EXTRAS_SECURITY_STATUS", mSslType);
		v.getContext().startActivity(intent);
	}

}
