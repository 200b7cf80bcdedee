/*
 * Checks the shared UI building blocks one at a time with Robolectric, each test building its own
 * activity or view. The blocks are the load-more and empty wrappers around BaseAdapter, the week
 * picker's range and events, the loading dialogs, the alert builder's callbacks, the circle
 * image's border animation, and local logout. textAdapter makes a plain one-line-per-item adapter
 * that the wrapper tests share. Where a class shows fragments, the main looper is idled before
 * they are looked up or counted.
 */
package com.wellelio.nutale.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.adapter.base.BaseAdapter;
import com.wellelio.nutale.ui.adapter.base.ItemClickAdapter;
import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;
import com.wellelio.nutale.ui.adapter.base.wrapper.EmptyWrapperAdapter;
import com.wellelio.nutale.ui.adapter.base.wrapper.LoadMoreAdapter;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialogUtils;
import com.wellelio.nutale.ui.widget.CircleImageView;
import com.wellelio.nutale.ui.widget.WeekDatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the shared UI parts: adapter wrappers, the week picker, the loading dialog, logout. */
public class FoundationTest extends AppTestBase {

    /**
     * A BaseAdapter over simple_list_item_1. convert puts each item into text1, so a row's view is
     * the TextView itself.
     */
    private static BaseAdapter<String> textAdapter(List<String> items) {
        return new BaseAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, items) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
            }
        };
    }

    @Test
    public void loadMoreFooterFollowsRowsAndAsksForMoreWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseAdapter<String> rows = textAdapter(Arrays.asList("a", "b"));
        final List<Integer> clicked = new ArrayList<>();
        rows.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                clicked.add(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<>(rows);
        // Without a load-more view the wrapper adds nothing: two rows give a count of two.
        assertEquals(2, adapter.getItemCount());
        View footer = new FrameLayout(activity);
        adapter.setLoadMoreView(footer);
        final int[] asked = {0};
        adapter.setOnLoadMoreListener(() -> asked[0]++);
        // Setting a footer adds one item at the end, giving 2 + 1 = 3.
        assertEquals(3, adapter.getItemCount());
        // Real rows keep the inner adapter's view type, while the footer position gets a different
        // one.
        assertEquals(rows.getItemViewType(1), adapter.getItemViewType(1));
        assertNotEquals(rows.getItemViewType(1), adapter.getItemViewType(2));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // An 800-pixel-high list is tall enough for both rows and the footer, so all three are
        // laid out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(footer, list.getChildAt(2));
        // Laying out the footer asks for more exactly once.
        assertEquals(1, asked[0]);
        list.getChildAt(1).performClick();
        // The click on the second row reaches the inner adapter's listener with position 1.
        assertEquals(Collections.singletonList(1), clicked);
    }

    @Test
    public void emptyWrapperShowsTheEmptyRowOnlyWhileRowsAreMissing() {
        List<String> items = new ArrayList<>();
        BaseAdapter<String> rows = textAdapter(items);
        EmptyWrapperAdapter<String> adapter = new EmptyWrapperAdapter<>(rows);
        // With no empty view set, an empty list yields zero items rather than a placeholder.
        assertEquals(0, adapter.getItemCount());
        adapter.setEmptyView(R.layout.activity_no_actionbar);
        assertEquals(1, adapter.getItemCount());
        int emptyType = adapter.getItemViewType(0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The placeholder row is inflated from the given layout, whose root has the contentFrame
        // id.
        assertEquals(R.id.contentFrame, adapter.onCreateViewHolder(parent, emptyType).itemView.getId());

        final int[] changes = {0};
        // The observer sits on the wrapper, so the count shows that the inner adapter's
        // notification is passed on exactly once.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        items.add("a");
        rows.notifyDataChanged();
        assertEquals(1, changes[0]);
        // Once a real row exists, its position no longer has the empty type.
        assertEquals(1, adapter.getItemCount());
        assertNotEquals(emptyType, adapter.getItemViewType(0));
    }

    @Test
    public void weekPickerKeepsToTheLastFiveWeeks() {
        WeekDatePicker picker = new WeekDatePicker(RuntimeEnvironment.getApplication());
        final List<LocalDate> sundays = new ArrayList<>();
        final List<LocalDate> picked = new ArrayList<>();
        picker.setOnWeekChangedListener(sundays::add);
        picker.setOnDateSelectedListener(picked::add);
        LocalDate today = LocalDate.now();
        // The picker starts on week 4, the current week, out of weeks 0 to 4.
        assertEquals(4, picker.getSelectedWeek());
        // 5 and -1 fall outside 0 to 4 and are ignored; only the move to 0 fires the week
        // listener, so one Sunday is reported.
        picker.setSelectedWeek(5);
        picker.setSelectedWeek(0);
        picker.setSelectedWeek(-1);
        assertEquals(0, picker.getSelectedWeek());
        assertEquals(1, sundays.size());
        LocalDate oldest = sundays.get(0);
        assertEquals(DayOfWeek.SUNDAY, oldest.getDayOfWeek());
        // The oldest week starts on a Sunday four weeks before the current week's Sunday, which is
        // on or before today.
        assertTrue(!oldest.plusWeeks(4).isAfter(today) && oldest.plusWeeks(5).isAfter(today));

        picker.setDateAvailable(Collections.singleton(today.toString()));
        picker.getChildAt(3).performClick();
        // picked holds today first, then the tapped day: child 3 of the oldest week is its Sunday
        // plus three days.
        assertEquals(Arrays.asList(today, oldest.plusDays(3)), picked);
        picker.setSelectedWeek(4);
        LocalDate saturday = oldest.plusWeeks(4).plusDays(6);
        // A day in the current week is enabled only if it is not after today; the check is made on
        // Saturday, child 6.
        assertEquals(!saturday.isAfter(today), picker.getChildAt(6).isEnabled());
    }

    @Test
    public void loadingDismissRemovesEveryLoaderShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Two loaders are shown, one without text and one with; idle lets the pending transactions
        // run before the fragments are counted.
        LoadingDialog.show(activity);
        LoadingDialogUtils.show(activity, "Uploading", false);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, shown.size());
        // The second fragment is the one with text, and its dialog shows the given message.
        DialogFragment withText = (DialogFragment) shown.get(1);
        assertTrue(withText.getDialog().isShowing());
        assertEquals("Uploading", ((TextView) withText.getDialog().findViewById(R.id.tv_loading_message)).getText().toString());

        LoadingDialog.show(activity);
        // A third loader is added, and a single dismiss call then removes all three.
        LoadingDialogUtils.dismiss(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void dialogButtonTellsTheDismissListenerOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> calls = new ArrayList<>();
        new DialogBuilder.AlertDialogBuilder(activity).setMessage("Sure?").setPositiveButton("OK", (dialog, which) -> calls.add(which))
                .setOnDismissListener(dialog -> calls.add(0)).build().show(activity);
        confirm(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing confirm must call the button listener with BUTTON_POSITIVE and then the dismiss
        // listener, each exactly once; the 0 marks the dismiss call.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, 0), calls);
    }

    @Test
    public void animatedBorderOfAViewMadeInCodeRunsWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleImageView view = new CircleImageView(activity);
        activity.setContentView(view);
        // Type 2 is the border the test name calls animated; setting it while attached starts the
        // rotate animator.
        view.setBorderType(2);
        // The animator is read from the private field "rotateAnimator", so renaming that field
        // breaks this test.
        ValueAnimator rotate = ReflectionHelpers.getField(view, "rotateAnimator");
        assertTrue(rotate.isStarted());
        ((ViewGroup) view.getParent()).removeView(view);
        // Detaching the view stops the animation, and attaching it again restarts it.
        assertFalse(rotate.isStarted());
        activity.setContentView(view);
        assertTrue(rotate.isStarted());
    }

    @Test
    public void localLogoutStopsTheSessionAndRestartsTheLauncher() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Logout starts a service with the logout action, restarts MainActivity as the root of a
        // new task, and finishes this activity.
        activity.doLocalLogout();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals("com.wellelio.nutale.action.logout", service.getAction());
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // The flags are compared whole, so the launcher intent must carry exactly NEW_TASK and
        // CLEAR_TASK and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launcher.getFlags());
        assertTrue(activity.isFinishing());
    }
}
