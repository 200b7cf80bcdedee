/*
 * Lets the user choose repeat days from a checkable list and returns them as a bitmask under
 * "repeat_time". The incoming mask and the day names go to RepeatTimeAdapter, which builds the
 * rows. Each tap toggles a CheckedTextView row, but refuses to uncheck the only checked row.
 * Confirm then reads the checked state of the RecyclerView's attached child views, setting bit i
 * for child i. Both isSingleChecked and getRepeatBits walk the same attached children, so the
 * selection lives only in the views until confirm.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;

import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.adapter.RepeatTimeAdapter;
import com.wellelio.nutale.ui.widget.ListDividerDecoration;
import com.wellelio.nutale.ui.widget.RecyclerItemClickHelper;

public class SilenceRepeatActivity extends BaseActivity {

    /**
     * Kept as a field because both the tap rule and the result mask read the checked state from
     * its children.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence_repeat);
        setTitleText(R.string.silence_pick_title_repeat_time);
        recyclerView = (RecyclerView) findViewById(R.id.rv_repeat_time);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, null, false, true));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickHelper(this, new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every row view is treated as a CheckedTextView; the checked flag on the view is
                // the only place the selection is kept.
                CheckedTextView checkedTextView = (CheckedTextView) view;
                boolean checked = checkedTextView.isChecked();
                // the last checked item cannot be unchecked
                if (!checked || !isSingleChecked()) {
                    // A tap toggles the row unless it is already checked and is the only checked
                    // one. For example, a tap on the sole checked row is ignored, while a tap on
                    // an unchecked row always checks it.
                    checkedTextView.setChecked(!checked);
                }
            }
        }));

        String[] repeatTimeNames = getResources().getStringArray(R.array.repeat_time);
        // The incoming mask defaults to 0 when the extra is absent and is handed to the adapter to
        // set up the rows.
        int repeatTime = getIntent().getIntExtra("repeat_time", 0);
        recyclerView.setAdapter(new RepeatTimeAdapter(repeatTimeNames, repeatTime));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.action_confirm) {
            Intent intent = new Intent();
            // The mask is rebuilt from the views at confirm time rather than tracked as taps
            // occur.
            intent.putExtra("repeat_time", getRepeatBits());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Counts the checked attached children; returns true only when exactly one is checked, so with
     * zero or two or more it returns false.
     */
    public boolean isSingleChecked() {
        int childCount = recyclerView.getChildCount();
        int checkedCount = 0;
        for (int i = 0; i < childCount; i++) {
            if (((CheckedTextView) recyclerView.getChildAt(i)).isChecked()) {
                checkedCount++;
            }
        }

        return checkedCount == 1;
    }

    /**
     * ORs 1 << i for each checked child i. Children 0 and 2 checked give 1 | 4 = 5, and seven
     * checked children give 127, which the add/edit screen shows as everyday.
     */
    public int getRepeatBits() {
        int childCount = recyclerView.getChildCount();
        int bits = 0x00;
        for (int i = 0; i < childCount; i++) {
            if (((CheckedTextView) recyclerView.getChildAt(i)).isChecked()) {
                bits |= 1 << i;
            }
        }

        return bits;
    }
}
