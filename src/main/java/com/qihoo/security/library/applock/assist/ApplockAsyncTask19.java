package com.qihoo.security.library.applock.assist;

import android.os.AsyncTask;

/**
 * The app lock's background task: the platform AsyncTask, run on its serial executor.
 */
public abstract class ApplockAsyncTask19<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
