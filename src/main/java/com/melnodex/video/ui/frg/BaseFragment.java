package com.melnodex.video.ui.frg;

import androidx.fragment.app.Fragment;

/**
 * Base of the player fragments.
 */
public class BaseFragment extends Fragment {
}
