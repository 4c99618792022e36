/*
 * AsyncTask that calls the manager's resolveTemplate(true) on a background thread. Then, from
 * onPostExecute on the UI thread, it runs the completion Runnable, skipping it when null.
 */
package com.lanlaza.nexeditorsdk;

import android.os.AsyncTask;

class TemplateResolveTask extends AsyncTask {
    final Runnable completion;
    final nexTemplateManager manager;

    @Override
    protected Object doInBackground(Object[] param) {
        return resolveTemplateInBackground((Void[]) param);
    }

    @Override
    protected void onPostExecute(Object param) {
        runCompletion((Void) param);
    }

    TemplateResolveTask(nexTemplateManager manager, Runnable completion) {
        this.manager = manager;
        this.completion = completion;
    }

    protected Void resolveTemplateInBackground(Void... params) {
        this.manager.resolveTemplate(true);
        return null;
    }

    protected void runCompletion(Void template) {
        if (this.completion != null) {
            this.completion.run();
        }
    }
}
