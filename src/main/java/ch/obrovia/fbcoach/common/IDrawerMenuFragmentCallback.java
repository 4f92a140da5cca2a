/*
 * Receives the drawer row the user picked.
 */
package ch.obrovia.fbcoach.common;

public interface IDrawerMenuFragmentCallback {
    void selectedDrawerItem(DrawerMenuItemModel drawerMenuItemModel);
}
