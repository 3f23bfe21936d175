package com.mivorio.dev236164.app241598;

import android.app.Activity;

/**
 * Per-screen-kind action bar option, passed as setupActionBar's useLogo flag.
 */
public class ActionBarHelper2 {

    public ActionBarHelper2() {
    }

    /**
     * The only kind is "list"; no screen kind uses the logo, so this is false.
     */
    public boolean getValue(Activity activity, String kind) {
        return false;
    }
}
