package nl.sybelix.common.interfaces;

/**
 * Lets a fragment set the title and the look of its activity's action bar.
 */
public interface ActionBarFragmentListener {

    void setTitle(String title);

    void setActionBarConfig(int config);
}
