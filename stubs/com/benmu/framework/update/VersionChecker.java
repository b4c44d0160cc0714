// Stand-in for the app framework's version checker base (not served); the app's own checker does the work.
package com.benmu.framework.update;

import android.content.Context;

public class VersionChecker {

    public VersionChecker(Context context) {
    }
}
