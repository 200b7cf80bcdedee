/*
 * Edits the name of a SafeRegion passed in through the "safe_region" extra and returns it to the
 * caller. The text field is prefilled from the region, and every text change rebuilds the options
 * menu so the submit item is enabled only for non-blank input. Pressing enter and choosing the
 * submit item both run submit. submit trims the name and rejects an empty one with a toast.
 * Otherwise it writes the name into the region and returns it as a RESULT_OK extra under the same
 * key before finishing.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.wellelio.nutale.R;
import com.wellelio.nutale.util.ToastUtils;
import com.wellelio.nutale.db.entity.SafeRegion;

public class InputNameActivity extends BaseActivity {

    private EditText nameInput;
    private SafeRegion safeRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_name);
        setToolbarTitle(R.string.setting_list_name_region);
        // May be null when the caller passes no region, and submit then does nothing.
        safeRegion = (SafeRegion) getIntent().getSerializableExtra("safe_region");
        // 初始化界面
        initViews();
    }

    /**
     * 初始化视图
     * */
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_input_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // invalidateOptionsMenu makes onCreateOptionsMenu run again, which re-reads the
                // text to enable or disable submit.
                invalidateOptionsMenu();
            }
        });
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only key-down is handled, so enter submits once per press rather than again on
                // key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Returning true consumes enter, so it does not insert a newline or
                            // reach other key handlers.
                            result = true;
                            submit();
                            break;
                        default:
                            break;
                    }
                }
                return result;
            }
        });
        if (safeRegion != null && !TextUtils.isEmpty(safeRegion.name)) {
            nameInput.setText(safeRegion.name);
            // Puts the cursor after the prefilled name.
            nameInput.setSelection(safeRegion.name.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        // The null check covers a menu built before the field is bound; blank or space-only text
        // also disables submit.
        boolean state = nameInput != null && !TextUtils.isEmpty(nameInput.getText().toString().trim());
        menu.findItem(R.id.action_submit).setEnabled(state);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_submit) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 校验名称并提交安全区域数据
     * */
    private void submit() {
        if (nameInput != null && safeRegion != null) {
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(this, R.string.region_text_empty_tips);
            } else {
                // The object passed in is changed in place and then sent back as the result.
                safeRegion.name = name;
                returnResult(safeRegion);
            }
        }
    }

    /**
     * 成功后回退到上一个界面
     * @param safeRegion 电子圍栏数据
     * */
    private void returnResult(SafeRegion safeRegion) {
        Intent intent = new Intent();
        intent.putExtra("safe_region", safeRegion);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
