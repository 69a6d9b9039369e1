package nl.sybelix.common.interfaces;

import android.support.v4.app.Fragment;

/**
 * Implemented by activities that swap the fragment in one of their containers.
 */
public interface FragmentListener {

    void replaceFragment(int containerId, Fragment fragment);

    void replaceFragment(int containerId, Fragment fragment, boolean addToBackStack);

    void replaceFragment(int containerId, Fragment fragment, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean addToBackStack);
}
