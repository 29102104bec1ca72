/*
 * Shows the license text from the raw eula resource in a DisclaimerView, makes links in the link
 * text view respond to taps, and closes the screen when the back text is tapped.
 */
package com.hp.eprint.ppl.client.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.components.DisclaimerView;
import com.hp.eprint.ppl.client.util.Util;

public class TermsOfUseAbout extends ActivityBase {

    public TermsOfUseAbout() {
		super(R.layout.termsofuseabout, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// If the base onCreate already finished the activity, the view setup is skipped.
		if (isFinishing()) {
			return;
		}

		DisclaimerView myDisclaimerView = (DisclaimerView) findViewById(R.id.TermsOfUseTextAbout);
		
		myDisclaimerView.setText(Util.readRawTextFile(this, R.raw.eula));
		
		TextView linktext = (TextView) findViewById(R.id.TermsOfUseTextLink);
		// With LinkMovementMethod, links inside the text react to taps instead of showing only as
		// styled text.
		linktext.setMovementMethod(LinkMovementMethod.getInstance());
		
		
        TextView aboutBack = (TextView) findViewById(R.id.TermsOfUseAboutBack);
        aboutBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen opened this one.
				finish();
			}

        });
    }
}
