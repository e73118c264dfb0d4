/*
 * Base activity that puts each subclass layout inside a navigation-drawer container. onCreate
 * installs actionbar_drawer_container, and the overridden setContentView inflates the given layout
 * into the content frame instead of replacing the window content. Subclasses must therefore call
 * setContentView after super.onCreate, which is where contentFrame is looked up. The drawer toggle
 * built in onCreate becomes the drawer's listener only when setDrawerToggle is called.
 */
package com.brivovex.mobile.android.sports120.drawernavigation;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.mobile.android.sports120.BaseDevice120Activity;
import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.tracking.Tracker;

public class BaseDrawerActivity extends BaseDevice120Activity {
    private ViewGroup contentFrame;
    private ViewGroup drawerFrame;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass method is called directly because this class's override would inflate
        // into contentFrame, which is still null at this point.
        super.setContentView(R.layout.actionbar_drawer_container);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerFrame = (ViewGroup)findViewById(R.id.drawer_navdrawer_frame);
        // For Transparentable activities, the drawer's top padding is the theme's action bar
        // height, so the drawer content starts below the bar. If the attribute cannot be resolved,
        // the padding stays 0.
        if (this instanceof Transparentable) {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize
                    (tv.data, getResources().getDisplayMetrics());
            }
            drawerFrame.setPadding(0, actionBarHeight, 0, 0);
        }
        
        contentFrame = (ViewGroup) findViewById(R.id.drawer_content_frame);
        // Both callbacks call invalidateOptionsMenu so the menu is rebuilt for the new drawer
        // state, and opening also records a "Menu Open" action. The toggle is not registered as
        // the drawer listener here.
        drawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(),R.drawable.ic_drawer, R.string.drawer_toggle_open, R.string.drawer_toggle_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Tracker.getInstance().trackAction("Menu Open");
                invalidateOptionsMenu();
            }
        };

    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutResID, contentFrame);
    }

    public ViewGroup getContentFrame() {
        return contentFrame;
    }

    public void setContentFrame(ViewGroup contentFrame) {
        this.contentFrame = contentFrame;
    }

    public ViewGroup getDrawerFrame() {
        return drawerFrame;
    }

    public void setDrawerFrame(ViewGroup drawerFrame) {
        this.drawerFrame = drawerFrame;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * Registers the toggle as the drawer listener. drawerLayout must already be set, which means
     * onCreate has run.
     */
    public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        this.drawerToggle = drawerToggle;
        getDrawerLayout().setDrawerListener(drawerToggle);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }
    
    /**
     * Does nothing until a toggle exists.
     */
    public void setDrawerIndicator(boolean isEnabled) {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(isEnabled);
        }
    }
    
    /**
     * Locked closed, the drawer cannot be swiped open until unlockDrawer is called.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

}
