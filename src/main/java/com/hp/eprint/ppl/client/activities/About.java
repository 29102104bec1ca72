package com.hp.eprint.ppl.client.activities;

import com.hp.com.hpeprintservice.good.R;

/**
 * 
 * GooD Specific "About" Activity
 * 
 * Provides version information & buttons that exercise the following:
 * 1. Support email
 * 2. Application rating
 * 3. Legal information
 *
 */
public class About extends AbstractAbout {
	@Override
	protected String getEmailSubject() {	
		// The subject is the shared support subject with " GOOD" appended, so support mail from
		// this build can be told apart.
		StringBuffer strSubject = new StringBuffer( getResources().getString(R.string.about_support_email_subject) );
		strSubject.append(" GOOD");
		return new String(strSubject);
	}
}
