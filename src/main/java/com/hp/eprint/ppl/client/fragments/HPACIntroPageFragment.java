package com.hp.eprint.ppl.client.fragments;

import androidx.fragment.app.Fragment;

/**
 * A page of the HPAC intro, argument page_num (issue 10).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class HPACIntroPageFragment extends Fragment {
}
