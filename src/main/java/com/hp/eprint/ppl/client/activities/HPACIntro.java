/*
 * Paged intro shown as a dialog. A ViewPager with a state-saving adapter creates one
 * HPACIntroPageFragment per position, passing the position as "page_num", and a circle indicator
 * follows the pager. There are 3 pages, or 2 when NFC is unavailable. Skipping or cancelling turns
 * off showHPACIntro and persists the settings, and Dashboard reads getCurrentPage to keep the
 * position.
 */
package com.hp.eprint.ppl.client.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.fragments.HPACIntroPageFragment;
import com.hp.ttstarlib.nfc.NfcHandler;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * HPAC introduction view
 */

public class HPACIntro extends DialogFragment {
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private int mStartPage = 0;
    /**
     * This value is static, so it is shared by every instance and by the adapter's getCount.
     * onCreateView lowers it to 2 when there is no NFC.
     */
    private static int mNumPages = 3;
    
    private TextView mSkipButton;

    private static int mDisplayWidth;
    private static int mDisplayHeight;

    public HPACIntro() {
       this(0);
    }

    public HPACIntro(int startPage_) {
    	// An out-of-range start page falls back to 0. Example: with 3 pages, 2 is kept, while 5 or
    	// -1 become 0.
    	if ((startPage_ >= 0) && (startPage_ < mNumPages)) {
    		mStartPage = startPage_;
    	} else {
    		mStartPage = 0;
    	}
    }

    public static HPACIntro newInstance() {
    	return new HPACIntro();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);

    	// Window features must be requested before the dialog's content is attached.
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); //Remove title bar
    	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_tiled);

    	// Without NFC the intro has one page less
    	if (NfcHandler.checkNfcStatus(getActivity().getApplicationContext()) == NfcHandler.NfcStatus.nfc_not_available) {
    		mNumPages = 2;
    	}
    	
        View v = inflater.inflate(R.layout.hpac_intro, container, false);

        mSkipButton = (TextView) v.findViewById(R.id.hpac_intro_skip_button);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	ApplicationData appData = ApplicationData.getInstance();
                // Skip writes the same setting that cancel does, because calling dismiss does not
                // trigger onCancel.
                appData.getApplicationSettings().setShowHPACIntro(false);
                appData.persist(ApplicationData.PersistenceType.SETTINGS);
            	HPACIntro.this.dismiss();
			}
		});
        
        //Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) v.findViewById(R.id.hpac_pager);        
        // The child fragment manager makes the page fragments belong to this dialog rather than to
        // the host activity.
        mPagerAdapter = new HPACIntroPageFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        
        // Called after setAdapter, since the pager needs an adapter to know which pages exist.
        mPager.setCurrentItem(mStartPage);

    	mCirclePageIndicator = (CirclePageIndicator) v.findViewById(R.id.hpac_intro_page_indicator);
    	mCirclePageIndicator.setViewPager(mPager);
        
        // Being cancelable lets the back key or a touch outside the dialog reach onCancel, which
        // persists the setting.
        setCancelable(true);
        
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The theme's dialog has no minimum width: the intro takes most of the display
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        mDisplayHeight = getResources().getDisplayMetrics().heightPixels;
        // Example: on a 1080x1920 display, the dialog is 972 by 1440 pixels. Integer division
        // truncates.
        getDialog().getWindow().setLayout(mDisplayWidth * 9 / 10, mDisplayHeight * 3 / 4);
    }

    /**
     * Valid only after onCreateView has created the pager.
     */
    public int getCurrentPage() {
    	return mPager.getCurrentItem();
    }

  @Override
  public void onCancel(DialogInterface dialog) {
  	ApplicationData appData = ApplicationData.getInstance();
      appData.getApplicationSettings().setShowHPACIntro(false);
      appData.persist(ApplicationData.PersistenceType.SETTINGS);
  }

    private class HPACIntroPageFragmentAdapter extends FragmentStatePagerAdapter {

    	public HPACIntroPageFragmentAdapter(FragmentManager fm) {
    		super(fm);
    	}

        @Override
        public Fragment getItem(int position) {
            HPACIntroPageFragment fragment = new HPACIntroPageFragment();
            Bundle argBundle = new Bundle();
            // The page number is the zero-based pager position, from 0 up to mNumPages - 1.
            argBundle.putInt("page_num", position);
            fragment.setArguments(argBundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumPages;
        }
    }

}
