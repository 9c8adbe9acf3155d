package com.mivorio.dev86290.app230693;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (PlaceholderFragment); adds nothing to Fragment.
 */
public class BaseFragment extends Fragment {
}
