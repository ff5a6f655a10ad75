/*
 * Stand-in, written for this project from MainActivity's calls: the drawer toggle of an outside
 * library that no registry serves. support-v4's ActionBarDrawerToggle does the work; this adds only
 * onOptionsItemSelected for ActionBarSherlock's MenuItem.
 */
package com.antonioleiva.navigationdrawercompat;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;

public class ActionBarDrawerToggleCompat extends ActionBarDrawerToggle {
    private final DrawerLayout drawerLayout;

    public ActionBarDrawerToggleCompat(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawerLayout = drawerLayout;
    }

    /**
     * The action bar's home item opens a closed drawer and closes an open one while the drawer
     * indicator is enabled; true when the item was handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home || !isDrawerIndicatorEnabled())
            return false;
        if (drawerLayout.isDrawerVisible(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);
        return true;
    }
}
