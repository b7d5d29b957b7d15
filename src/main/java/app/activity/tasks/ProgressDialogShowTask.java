/*
 * Creates and shows a new non-cancelable progress dialog with the given message, stores it as the
 * activity's shared progressDialog, and keeps the screen awake.
 */
package app.activity.tasks;

import android.app.ProgressDialog;
import android.view.WindowManager;

import com.galvolix.praytime.R;

public final class ProgressDialogShowTask implements Runnable {
    public final BaseBluetoothActivity activity;
    public final String message;
    @Override
    public final void run() {
        BaseBluetoothActivity activity = this.activity;
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(message);
        activity.progressDialog.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so the back key cannot dismiss it; it stays up until
        // ProgressCompleteTask runs.
        activity.progressDialog.setCancelable(false);
        // Keeps the screen awake while the transfer runs; ProgressCompleteTask clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progressDialog.show();
    }
    public ProgressDialogShowTask(BaseBluetoothActivity baseBluetoothActivity, String message) {
        this.activity = baseBluetoothActivity;
        this.message = message;
    }
}
