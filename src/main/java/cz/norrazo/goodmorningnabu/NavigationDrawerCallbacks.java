package cz.norrazo.goodmorningnabu;

import cz.norrazo.goodmorningnabu.model.NavigationItem;

/**
 * Callbacks interface for navigation drawer item selection.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position, NavigationItem navigationItem);
}
