package app.activity.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.MenuActivity;

public class BaseBluetoothActivity extends a.b.h.a.h {
    public ProgressDialog progressDialog;
    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Value 1 is SCREEN_ORIENTATION_PORTRAIT.
        setRequestedOrientation(1);
        ((a.b.h.a.u) m()).e(2, 2);
        if (this instanceof MenuActivity) {
            ((a.b.h.a.u) m()).e.setIcon(R.mipmap.ic_launcher);
        } else {
            ((a.b.h.a.u) m()).e(4, 4);
        }
    }
    @Override
    public boolean p() {
        finish();
        return true;
    }
    /**
     * The message argument is ignored; only the toast is shown.
     */
    public void showMessage(String message, String toastMessage) {
        runOnUiThread(new ProgressCompleteTask(this, null, toastMessage));
    }
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(true);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.create().show();
    }
    public void setProgressMessage(String message) {
        runOnUiThread(new ProgressMessageTask(this, message));
    }
}
