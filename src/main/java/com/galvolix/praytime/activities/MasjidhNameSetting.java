/*
 * Lets the user type a masjid name, shows a live character count or an error, and sends a valid
 * name to the device in the background. isValidName is shared by the live check in updateCountInfo
 * and by the check on send, and both apply a 50-character limit.
 */
package com.galvolix.praytime.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.SendMasjidNameRunnable;

import com.galvolix.praytime.R;

import java.util.Locale;

public class MasjidhNameSetting extends BaseBluetoothActivity {

    public TextView countInfo;

    /**
     * Empty text is invalid. Otherwise every character must be an ASCII letter, digit, space,
     * colon, slash or hyphen; "Masjid 1" passes, while "Masjid_1" or any accented letter fails.
     */
    public static Boolean isValidName(String value) {
        if (value.length() < 1) {
            return Boolean.FALSE;
        }

        // Make sure all chars are valid
        for (int i = 0; i < value.length(); ++i) {
            char chk = value.charAt(i);
            if (!((chk >= 'A' && chk <= 'Z')
                || (chk >= 'a' && chk <= 'z')
                || (chk >= '0' && chk <= '9')
                || chk == ' '
                || chk == ':'
                || chk == '/'
                || chk == '-'
            )) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masjidh_name_setting);

        this.countInfo = this.findViewById(R.id.txtMasjidNameInfo);
        // Called once before the listener is attached, so the count shows from the start, e.g. "0
        // out of 50 characters".
        this.updateCountInfo();

        EditText nameEdit = this.findViewById(R.id.txtMasjidhName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the message follows each keystroke.
                updateCountInfo();
            }
        });
    }

    public void onSendMasjdNameClick(View v) {
        TextView nameEdit = findViewById(R.id.txtMasjidhName);
        String value = nameEdit.getText().toString();

        // Check that masjid name is not empty
        if (value.length() < 1) {
            this.showAlert("Please enter a name!");
            return;
        }

        // Length is checked before the characters here, so an over-long name with bad characters
        // reports its length first.
        if (value.length() > 50) {
            this.showAlert("Name length can't exceed 50 characters");
            return;
        }

        if (!MasjidhNameSetting.isValidName(value)) {
            this.showAlert("Only characters A-Z or a-z or 0-9,:,/ space or - allowed, Please remove invalid characters");
            return;
        }

        // SendMasjidNameRunnable gets the already checked text and runs off the main thread.
        AsyncTask.execute(new SendMasjidNameRunnable(this, value));
    }

    public void updateCountInfo() {

        EditText nameEdit = this.findViewById(R.id.txtMasjidhName);
        String name = nameEdit.getText().toString();

        // Make sure all chars are valid
        if (name.length() >= 1) {
            // Characters are checked before length here, the reverse of onSendMasjdNameClick, so a
            // long name with a bad character shows the character error.
            if (!MasjidhNameSetting.isValidName(name)) {
                this.countInfo.setText(R.string.masjid_name_error_invalid_characters);
                return;
            }

            if (name.length() > 50) {
                this.countInfo.setText(R.string.masgid_name_error_number_of_char_limit);
                return;
            }

            this.countInfo.setText(String.format(Locale.getDefault(), "%d out of 50 characters", name.length()));

        } else {
            // Empty input shows "0 out of 50 characters" rather than an error; the send button
            // still rejects it.
            this.countInfo.setText(String.format(Locale.getDefault(), "%d out of 50 characters", name.length()));
        }
    }
}
