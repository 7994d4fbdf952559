// Stand-in for the old GCM registration task (no registry serves it): GCM is not reached here, so
// the task ends without a registration id and reports none.
package com.google.android.gcm;

import android.app.Activity;
import android.os.AsyncTask;

public class GCMAsyncTask extends AsyncTask<Activity, Void, String> {
    @Override
    protected String doInBackground(Activity... activities) {
        return null;
    }
}
