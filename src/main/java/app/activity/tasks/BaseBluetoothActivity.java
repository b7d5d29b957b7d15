/*
 * Base activity for the Bluetooth screens: it locks them to portrait, sets up the action bar, and
 * offers helpers that post progress updates, completion and alerts. The shared progressDialog
 * field is created, updated and dismissed on the UI thread by ProgressDialogShowTask,
 * ProgressMessageTask and ProgressCompleteTask.
 */
package app.activity.tasks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.MenuActivity;

public class BaseBluetoothActivity extends Activity {
    public ProgressDialog progressDialog;
    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Passing the option as its own mask sets only that flag and leaves the other display
        // options unchanged.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
        if (this instanceof MenuActivity) {
            getActionBar().setIcon(R.mipmap.ic_launcher);
        } else {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }
    @Override
    public boolean onNavigateUp() {
        // Up navigation simply closes this screen rather than starting a parent activity.
        finish();
        return true;
    }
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
