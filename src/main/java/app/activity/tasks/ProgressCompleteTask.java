/*
 * Ends a progress phase on the UI thread. It lets the screen sleep again and dismisses and forgets
 * the shared progress dialog. It then shows an alert for message and a toast for toastMessage,
 * each only when non-null.
 */
package app.activity.tasks;

import android.app.ProgressDialog;
import android.view.WindowManager;
import android.widget.Toast;

// Task that completes and cleans up the progress dialog and shows messages (runs on UI thread)
public final class ProgressCompleteTask implements Runnable {
    public final BaseBluetoothActivity activity;
    public final String message;
    public final String toastMessage;
    @Override
    public final void run() {
        BaseBluetoothActivity activity = this.activity;
        String message = this.message;
        String toastMessage = this.toastMessage;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            // Nulling the field makes later ProgressMessageTask runs do nothing until a new dialog
            // is shown.
            activity.progressDialog = null;
        }
        // With both strings null, the task only closes the dialog, as ChartMonthsLoadTask's
        // showMessage(null, null) call does.
        if (message != null) {
            activity.showAlert(message);
        }
        if (toastMessage != null) {
            Toast.makeText(activity.getBaseContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }
    }
    public ProgressCompleteTask(BaseBluetoothActivity baseBluetoothActivity, String message, String toastMessage) {
        this.activity = baseBluetoothActivity;
        this.message = message;
        this.toastMessage = toastMessage;
    }
}
