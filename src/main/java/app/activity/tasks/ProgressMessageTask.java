/*
 * Changes the text of the activity's progress dialog when run. If no dialog is shown, or
 * ProgressCompleteTask has already cleared it, the update is dropped.
 */
package app.activity.tasks;

import android.app.ProgressDialog;

public final class ProgressMessageTask implements Runnable {
    public final BaseBluetoothActivity activity;
    public final String message;
    @Override
    public final void run() {
        BaseBluetoothActivity activity = this.activity;
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }
    public ProgressMessageTask(BaseBluetoothActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
}
