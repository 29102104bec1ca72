package com.hp.eprint.ppl.client.fragments;

import androidx.fragment.app.Fragment;

/**
 * The list of HPAC files in the advanced settings (issue 10).
 * Placeholder, so that the screens that open it build: the issue that owns this screen writes it.
 */
public class HPACAdvancedSettingsFileListFragment extends Fragment {
}
