/*
 * Shows the connection security details for the SslType passed in the launching intent under the
 * key "com.hp.eprint.ppl.client.EXTRAS_SECURITY_STATUS". It picks either a warning or a trust
 * container for that type and fills the detail label with the text from
 * Util.getMessageIdForSslType. If the extra is absent, the activity finishes before any view is
 * touched. If the message id is not positive, it finishes after the containers are set.
 */
package com.hp.eprint.ppl.client.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.common.R;

/**
 * This activity is triggered from the
 * {@link com.hp.eprint.ppl.client.util.SecurityMoreInfoClickListener
 * SecurityMoreInfoClickListener}
 *
 */
public class SecurityMoreInfoActivity extends FragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.security_detaills_information);

	    if (savedInstanceState != null) {
	    	Log.d(Constants.LOG_TAG, "savedInstance=" + savedInstanceState);
	    	Log.d(Constants.LOG_TAG, "getIntent=" + getIntent());
	    }
	    
	    SslType sslType;
	    Intent intent = getIntent();
	    // All three checks are needed because getExtras() can return null, and the extra may be
	    // missing even when a bundle exists.
	    if( intent != null 
	    		&& intent.getExtras() != null 
	    		&& intent.getExtras().getSerializable("com.hp.eprint.ppl.client.EXTRAS_SECURITY_STATUS") != null ){
	    	sslType = (SslType) intent.getExtras().getSerializable("com.hp.eprint.ppl.client.EXTRAS_SECURITY_STATUS");
	    	Log.d(Constants.LOG_TAG, "SecurityMoreInfoActivity::sslType::"+sslType);
	    }else{
	    	Log.e(Constants.LOG_TAG, "Extras is null! It cannot be!");
	        finish();
	        return;
	    }
	    
	    LinearLayout warningLayout = (LinearLayout) findViewById(R.id.ctn_warning);
		LinearLayout successLayout = (LinearLayout) findViewById(R.id.ctn_trust);
		
		// The warning shows only for http and https_self_signed, and the trust container only for
		// https_trusted; for example, https_self_signed gives warning VISIBLE and trust GONE.
		warningLayout.setVisibility(sslType != SslType.http && sslType != SslType.https_self_signed ? View.GONE : View.VISIBLE);
		successLayout.setVisibility(sslType == SslType.https_trusted ? View.VISIBLE : View.GONE);
		
		TextView breif = (TextView) findViewById(R.id.sec_lbl_details);
		int id = Util.getMessageIdForSslType(sslType);
		
		// An id of zero or less is treated as an unknown SslType, so the label is left unset and
		// the activity closes.
		if(id > 0){
			breif.setText(getText(id));
		}else{
			Log.e(Constants.LOG_TAG, "Verify SslType! It must be any of this [http, https_self_signed, https_trusted]!");
			finish();
		}
	}
}
