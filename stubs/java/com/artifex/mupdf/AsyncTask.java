/* Stand-in for MuPDF's own AsyncTask: hands on to android.os.AsyncTask, so doInBackground runs on
 * a worker thread and onPreExecute and onPostExecute on the main thread. */
package com.artifex.mupdf;

public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * The platform task that does the work; it calls back into this task.
     */
    private final android.os.AsyncTask<Params, Progress, Result> mTask = new android.os.AsyncTask<Params, Progress, Result>() {
        // Unlike MuPDF's AsyncTask, this one offers no cancellation and forwards no progress
        // updates.
        @Override
        protected void onPreExecute() {
            AsyncTask.this.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... aParams) {
            return AsyncTask.this.doInBackground(aParams);
        }

        @Override
        protected void onPostExecute(Result aResult) {
            AsyncTask.this.onPostExecute(aResult);
        }
    };

    /**
     * Starts the task; must be called on the main thread, and only once per task.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... aParams) {
        mTask.execute(aParams);
        return this;
    }

    /**
     * The work, run on a worker thread.
     */
    protected abstract Result doInBackground(Params... aParams);

    /**
     * Runs on the main thread before doInBackground. Does nothing by default.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the main thread with the result of doInBackground. Does nothing by default.
     */
    protected void onPostExecute(Result aResult) {
    }
}
