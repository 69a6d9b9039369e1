package com.dornevik.eventapp.interfaces;

import nl.jalnedex.core.ui.Navigation.MenuItems;

/**
 * Implemented by the activity that owns the navigation menu.
 */
public interface MenuListener {
    /**
     * Opens the screen of a menu item, as if it was picked from the menu.
     */
    void MenuItemSelected(MenuItems item);

    /**
     * Marks a menu item as the current one without opening it.
     */
    void highlightNavigationItemForEnum(MenuItems item);
}
