/*
 * Lets the user change their password. Two text fields feed a submit menu item that is enabled
 * only while both trimmed inputs pass InputValidator.isAlphanumeric. Every edit calls
 * invalidateOptionsMenu, which rebuilds the menu and re-runs the check in onCreateOptionsMenu.
 * Submitting sends the old and new password to the account service behind a loading dialog.
 * Success returns RESULT_OK and closes the screen; an error dismisses the dialog and shows the
 * server's error code and message.
 */
package com.wellelio.nutale.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.wellelio.nutale.R;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyPasswordRequestBody;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.util.InputValidator;

public class ModifyPasswordActivity extends BaseActivity implements TextWatcher {

    private EditText originalPasswordInput;
    private EditText newPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        setToolbarTitle(R.string.user_profile_list_modify_password);

        bindInputs();
    }

    private void bindInputs() {
        originalPasswordInput = (EditText) findViewById(R.id.et_original_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);

        originalPasswordInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        MenuItem submitItem = menu.findItem(R.id.action_submit);
        // Validity is evaluated each time the menu is built, so the item's enabled state follows
        // the latest text.
        submitItem.setEnabled(isInputValid());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_submit:
                // Both values are trimmed before sending, so leading or trailing spaces typed by
                // the user are never part of the password.
                String password = originalPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                submitPassword(password, newPassword);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any text change forces the menu to be rebuilt, which re-runs the validity check.
        invalidateOptionsMenu();
    }

    private boolean isInputValid() {
        String password = originalPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        return InputValidator.isAlphanumeric(password) && InputValidator.isAlphanumeric(newPassword);
    }

    private void submitPassword(String password, final String newPassword) {
        // Empty values are rejected here as well, regardless of what the alphanumeric check
        // returns for an empty string.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newPassword)) {
            return;
        }

        LoadingDialog.show(this);
        ApiClient.getAccountService().modifyPassword(new ModifyPasswordRequestBody(password, newPassword))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingDialog.dismiss(ModifyPasswordActivity.this);
                        // RESULT_OK tells the calling screen that the change went through.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(ApiError error) {
                        LoadingDialog.dismiss(ModifyPasswordActivity.this);
                        // The screen stays open on failure so the user can correct the input and
                        // retry.
                        ApiErrorUtils.showRequestError(ModifyPasswordActivity.this, error.errorCode, error.errorMsg);
                    }
                });
    }
}
