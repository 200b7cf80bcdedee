/*
 * Creates a new Silence record or edits an existing one, and hands it back to the caller as the
 * activity result. The intent extras "edit", "index" and "silence" choose the mode. In add mode
 * the confirm menu item returns the new record. In edit mode, back press returns the edited record
 * plus its index once validated, and the delete button returns only the index. The name and the
 * hour range arrive from dialogs through onButtonClick, keyed by dialog tag. Repeat days come back
 * from SilenceRepeatActivity under request code 1 and are held in repeatTime before being copied
 * into silence.repeatTime.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Silence;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.InputDialog;
import com.wellelio.nutale.ui.fragment.dialog.TimePickerDialog;
import com.wellelio.nutale.util.DateUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.util.UUID;

public class SilenceAddOrEditActivity extends BaseActivity implements View.OnClickListener, DialogBuilder.DialogCallbacks.DialogCallback {
    /**
     * The record shown on screen: the deserialized "silence" extra in edit mode, or a freshly
     * built default in add mode. Dialog and repeat results write into it directly.
     */
    private Silence silence;
    private boolean isEditMode;
    /**
     * Day bitmask last shown to the user. It can be 0 while silence.repeatTime keeps an older
     * nonzero mask (see onActivityResult), so validateInput checks this field rather than the
     * record.
     */
    private int repeatTime;
    /**
     * Caller-supplied position, -1 when the extra is absent; it is echoed back unchanged on delete
     * and on back press.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence_add_or_edit);
        isEditMode = getIntent().getBooleanExtra("edit", false);
        index = getIntent().getIntExtra("index", -1);
        if (isEditMode) {
            // Edit mode depends on the caller also supplying a serializable "silence" extra; the
            // cast reads it as a Silence.
            silence = (Silence) getIntent().getSerializableExtra("silence");
            setTitleText(R.string.setting_list_name_silence);
            Button deleteButton = (Button) findViewById(R.id.btn_delete_silence);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete result carries only "index" and no "silence" extra, unlike the
                    // result onBackPressed sets in edit mode.
                    Intent intent = new Intent();
                    intent.putExtra("index", index);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            silence = new Silence();
            silence.name = getString(R.string.setting_list_name_silence);
            // Concatenating with "" turns the random UUID into its string form.
            silence.uuid = UUID.randomUUID() + "";
            silence.startTime = 0;
            silence.endTime = 7;
            // 127 sets all seven low bits (0b1111111), one bit per row of SilenceRepeatActivity,
            // and getRepeatText shows it as the everyday text.
            silence.repeatTime = 127;
            setTitleText(R.string.silence_add);
        }

        findViewById(R.id.fl_silence_name).setOnClickListener(this);
        findViewById(R.id.fl_silence_time).setOnClickListener(this);
        findViewById(R.id.fl_silence_repeat).setOnClickListener(this);
        findViewById(R.id.tv_timezone_tips).setVisibility(View.VISIBLE);
        refreshViews();
    }

    private void refreshViews() {
        TextView nameView = (TextView) findViewById(R.id.tv_name);
        TextView timeView = (TextView) findViewById(R.id.tv_time);
        TextView repeatView = (TextView) findViewById(R.id.tv_repeat);
        if (!TextUtils.isEmpty(silence.name)) {
            nameView.setText(silence.name);
        }
        // Only whole hours are stored and none are zero-padded, so the defaults display as
        // "0:00--7:00".
        timeView.setText(String.format("%s:00--%s:00", silence.startTime, silence.endTime));
        // Copies the record's mask into the field so that validation and the repeat screen start
        // from the stored value.
        repeatTime = silence.repeatTime;
        repeatView.setText(getRepeatText());

    }

    /**
     * Maps the mask to display text. 0 gives an empty string, 127 gives the everyday string, and
     * any other mask, such as 5 (bits 0 and 2), is passed with the short day names to
     * DateUtils.joinSelectedItems.
     */
    private String getRepeatText() {
        String[] stringsArray = getResources().getStringArray(R.array.repeat_time_simple);
        String repeatText;
        if (repeatTime == 0) {
            repeatText = "";
        } else if (repeatTime == 127) {
            repeatText = getString(R.string.text_everyday);
        } else {
            repeatText = DateUtils.joinSelectedItems(stringsArray, repeatTime);
        }
        return repeatText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_silence_name:
                // The tag given to show() is the key that onButtonClick switches on, so the two
                // must stay identical.
                InputDialog inputDialog = InputDialog.newInstance(this, silence.name, this);
                inputDialog.show(this, "input_name");
                break;
            case R.id.fl_silence_time:
                // The picker is seeded with the stored hours formatted as "H:00" strings.
                TimePickerDialog dialog = TimePickerDialog.newInstance(this,
                        String.format("%s:00", silence.startTime),
                        String.format("%s:00", silence.endTime), false, this);
                dialog.show(this, "set_time");
                break;
            case R.id.fl_silence_repeat:
                Intent intent = new Intent(this, SilenceRepeatActivity.class);
                intent.putExtra("repeat_time", repeatTime);
                // Request code 1 is the only code that onActivityResult accepts.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onButtonClick(DialogFragment dialogFragment, int result) {
        // Dispatches on the dialog's tag and ignores the result code.
        switch (dialogFragment.getTag()) {
            case "input_name":
                silence.name = ((InputDialog) dialogFragment).getInputText();
                ((TextView) findViewById(R.id.tv_name)).setText(silence.name);
                break;
            case "set_time":
                String timeStart = (((TimePickerDialog) dialogFragment).getStartText());
                String timeEnd = (((TimePickerDialog) dialogFragment).getEndText());
                // Only element 0 of the parsed parts, the hour, is stored; the label below still
                // shows the picker's full strings.
                int[] ints = DateUtils.parseTimeParts(timeStart);
                silence.startTime = ints[0];
                ints = DateUtils.parseTimeParts(timeEnd);
                silence.endTime = ints[0];
                ((TextView) findViewById(R.id.tv_time)).setText(timeStart + "--" + timeEnd);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item exists only in add mode; edit mode commits through onBackPressed
        // instead.
        if (!isEditMode) {
            getMenuInflater().inflate(R.menu.menu_confirm, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_confirm) {
            if (validateInput()) {
                Intent intent = new Intent();
                // In add mode the result carries the new record but no index.
                intent.putExtra("silence", silence);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Runs three checks in order and stops at the first failure, which shows its toast. A 0-to-0
     * range counts as no time, but any other pair passes, including one with equal nonzero hours
     * such as 5-to-5.
     */
    private boolean validateInput() {
        boolean validated = false;
        if (TextUtils.isEmpty(silence.name)) {
            ToastUtils.showToast(this, R.string.silence_name_empty);
        } else if (silence.startTime == 0 && silence.endTime == 0) {
            ToastUtils.showToast(this, R.string.silence_time_empty);
        } else if (repeatTime == 0) {
            ToastUtils.showToast(this, R.string.silence_repeat_empty);
        } else {
            validated = true;
        }

        return validated;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            // A missing extra reads as 0.
            repeatTime = data.getIntExtra("repeat_time", 0);
            // A 0 mask updates only the field and the label, so the record keeps its previous
            // days.
            if (repeatTime != 0) {
                silence.repeatTime = repeatTime;
            }
            ((TextView) findViewById(R.id.tv_repeat)).setText(getRepeatText());
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, leaving saves the record: invalid input keeps the activity open after the
        // toast. In add mode, back finishes without calling setResult.
        if (isEditMode) {
            if (!validateInput())
                return;
            Intent intent = new Intent();
            intent.putExtra("silence", silence);
            intent.putExtra("index", index);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
