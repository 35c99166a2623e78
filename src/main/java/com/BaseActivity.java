package com;

import android.app.Activity;

/**
 * Base of the app's screens: an Activity whose action bar is reached through getActionBarCompat().
 */
public class BaseActivity extends Activity {

    public ActionBarCompat getActionBarCompat() {
        return new ActionBarCompat();
    }

    /**
     * The calls the screens make on their action bar.
     */
    public class ActionBarCompat {
        /**
         * Turns the action bar's up arrow on or off; a tap on it arrives as android.R.id.home.
         */
        public void setHomeAsUpEnabled(boolean enabled) {
            getActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }
}
