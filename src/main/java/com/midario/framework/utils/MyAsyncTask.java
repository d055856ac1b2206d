package com.midario.framework.utils;

import android.os.AsyncTask;

/**
 * The app's background task: doInBackground runs off the main thread, onPreExecute,
 * onProgressUpdate, onPostExecute and onCancelled on it, one task after another.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
