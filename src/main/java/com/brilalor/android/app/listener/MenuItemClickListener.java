/*
 * Declares a single callback that receives the position of a clicked menu item.
 */
package com.brilalor.android.app.listener;

public interface MenuItemClickListener {

    public void onMenuItemClick(int position);

}
