package com.tormerel.jtlyanalytics.addiction.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on its own thread, then onPostExecute on the main thread; when the owner
 * activity is gone or finishing by then, onCancelled runs instead.
 */
public abstract class SdkAsyncTask<T> {

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    protected void onCancelled() {
    }

    public abstract Activity getOwnerActivity();

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final T result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity owner = getOwnerActivity();
                        if (owner == null || owner.isFinishing()) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        }.start();
    }
}
