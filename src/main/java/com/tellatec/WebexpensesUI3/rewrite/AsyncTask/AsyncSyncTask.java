/*
 * Base for the sync tasks. onPreExecute sets running and calls pre(), doInBackground stores the
 * Boolean returned by sync() in hasSucceeded, and onPostExecute clears running and calls post(),
 * which reads that flag. Any exception from sync(), including the one from unboxing a null result,
 * leaves hasSucceeded false.
 */
package com.tellatec.WebexpensesUI3.rewrite.AsyncTask;

import android.os.AsyncTask;

abstract public class AsyncSyncTask extends AsyncTask<String, String, Void> {

    protected final String SYNC_MANAGER_TAG = "SyncManager";
    protected boolean hasSucceeded;
    /**
     * True from onPreExecute until onPostExecute. A cancelled AsyncTask never reaches
     * onPostExecute, so in that case it stays true.
     */
    protected boolean running;
    protected AsyncTaskDelegate asyncTaskDelegate;

    public AsyncSyncTask(AsyncTaskDelegate asyncTaskDelegate) {
        this.running = false;
        this.hasSucceeded = false;
        this.asyncTaskDelegate = asyncTaskDelegate;
    }

    protected abstract void pre();

    protected abstract Boolean sync() throws Exception;

    protected abstract void post();

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        this.pre();
    }

    @Override
    protected void onPostExecute(Void result) {
        running = false;
        this.post();
    }

    private void setStatus(Boolean success) {
        this.hasSucceeded = success;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            setStatus(sync());
        } catch (Exception ex) {
            setStatus(false);
        }
        return null;
    }

}
