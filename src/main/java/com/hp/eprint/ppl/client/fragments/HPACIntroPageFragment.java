/*
 * Builds one intro page as a centered, large TextView whose text is picked from PAGE_TEXTS by the
 * page_num argument.
 */
package com.hp.eprint.ppl.client.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hp.eprint.ppl.client.common.R;

/**
 * A page of the HPAC intro, argument page_num: what HPAC is, turning it on, and signing in by
 * touching a printer's tag (the last page, left out without NFC).
 */
public class HPACIntroPageFragment extends Fragment {

    private static final int[] PAGE_TEXTS = {
            R.string.authdash_hpac, R.string.hpac_intro_enable, R.string.hpac_touch_phone_setup};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = new TextView(getActivity());
        page.setGravity(Gravity.CENTER);
        page.setTextSize(20);
        page.setPadding(48, 48, 48, 48);
        // page_num must be 0, 1 or 2, and the arguments must be set. An index of 3 throws
        // ArrayIndexOutOfBoundsException, while a missing key reads as 0, the first page.
        page.setText(PAGE_TEXTS[getArguments().getInt("page_num")]);
        return page;
    }
}
