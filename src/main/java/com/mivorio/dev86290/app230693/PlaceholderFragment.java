/*
 * A BaseFragment subclass that adds only a public no-argument constructor calling super.
 */
package com.mivorio.dev86290.app230693;

public final class PlaceholderFragment extends BaseFragment {

    public PlaceholderFragment() {
        super();
    }

}
