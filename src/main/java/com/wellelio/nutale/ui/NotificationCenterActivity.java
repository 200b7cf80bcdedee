/*
 * Shows the notices of one locator as a paged list of groups, where consecutive mergeable notices
 * of one type share a row. onCreate reads the locator extra and calls loadNotices for a first page
 * keyed on the current time. Each page passes through addNotices, which skips known notices and
 * groups the rest into the shared groups list that the adapter renders. Scrolling to the end
 * requests the next page, keyed on the createTime of the last notice shown, until an empty page
 * hides the loading footer. The options menu toggles edit mode, whose bottom bar deletes the
 * selected groups' notices and reloads from scratch; outside edit mode a tap opens a group and
 * marks it read.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.NullChecker;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Notice;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.ui.adapter.base.BaseAdapter;
import com.wellelio.nutale.ui.adapter.base.ItemClickAdapter;
import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;
import com.wellelio.nutale.ui.adapter.base.wrapper.LoadMoreAdapter;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.widget.DividerItemDecoration;
import com.wellelio.nutale.util.DateUtils;
import com.wellelio.nutale.util.TimeUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationCenterActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View loadingView;
    /**
     * Rows of the adapter, handed to BaseAdapter in initViews; it is cleared, appended to and
     * pruned in place, and each change is followed by notifyDataSetChanged so the rows catch up.
     */
    private ArrayList<NoticeGroup> groups = new ArrayList<>();
    /**
     * When true, rows show checkboxes, the menu offers cancel instead of edit, the bottom bar is
     * shown, and both taps and load-more requests are ignored.
     */
    private boolean editMode = false;
    private CheckBox selectAllBox;
    private Locator locator;

    /**
     * Finishes when the locator extra or its device is missing, so initViews and the first load
     * only run for a locator that has a device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        setTitleRes(R.string.action_msg_center);

        Intent intent = getIntent();
        NullChecker.requireNonNull(intent);

        locator = (Locator) intent.getSerializableExtra("locator");
        if(locator==null || locator.device==null){
            finish();
            return;
        }


        initViews();
        loadNotices(locator,TimeUtils.currentTimeSeconds());
    }

    /**
     * Runs again after each invalidateOptionsMenu, so it both swaps the edit and cancel menus and
     * shows or hides the bottom bar to match editMode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuRes = editMode ? R.menu.menu_cancel : R.menu.menu_edit;
        getMenuInflater().inflate(menuRes,menu);
        findViewById(R.id.rl_bottom_bar).setVisibility(editMode?View.VISIBLE:View.GONE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_edit:
                editMode = true;
                break;
            case R.id.action_cancel:
                editMode = false;
                // Unchecking the box fires its listener, which clears the groups only if the box
                // was checked; the explicit selectAll(false) also clears rows ticked one by one
                // while the box stayed unchecked.
                selectAllBox.setChecked(false);
                selectAll(false);
                break;
        }

        // Rebuilds the menu through onCreateOptionsMenu and rebinds every row, so the checkboxes,
        // the chevron and the bottom bar follow the new mode.
        invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list adapter over groups, wraps it in LoadMoreAdapter with a footer view, and
     * wires the item-click, select-all and delete handlers. It must run before loadNotices, whose
     * callbacks use adapter, loadingView and layoutManager.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        // Binds one group per row from its first notice; the checkbox state is kept in
        // NoticeGroup.selected, so it survives row recycling.
        BaseAdapter baseAdapter = new BaseAdapter<NoticeGroup>(this,R.layout.item_notification,groups) {
            @Override
            protected void convert(ViewHolder holder, NoticeGroup group, int position) {
                holder.setVisible(R.id.cb_choice,editMode);
                // A recycled row still holds the listener of the group it showed before.
                holder.setOnCheckedChangeListener(R.id.cb_choice, null);
                holder.setChecked(R.id.cb_choice,group.selected);
                holder.setOnCheckedChangeListener(R.id.cb_choice, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes the choice to the group at the bound position, so select-all and
                        // delete read it from the model rather than from the view.
                        items.get(position).selected = isChecked;
                    }
                });

                if(group.notices!=null && !group.notices.isEmpty()){
                    Notice notice = group.notices.get(0);

                    holder.setImageResource(R.id.iv_type,notice.getRes(NotificationCenterActivity.this).icon);
                    holder.setText(R.id.tv_name,notice.getRes(NotificationCenterActivity.this).title);
                    holder.setText(R.id.tv_time,DateUtils.formatMonthDayHourMinute(notice.createTime));

                    // Stays empty when the needed locator is not in the repository, and the row
                    // then shows no description.
                    String content = "";
                    // A mergeable group shows only a count; for example, a group holding three
                    // notices formats notification_times with 3.
                    if(notice.isNeedMerge()){
                        content = getString(R.string.notification_times,group.notices.size());
                    }else{
                        if(notice.type==11 || notice.type==12){
                            // Looks up the locator named by the notice; this local hides the
                            // screen's locator field.
                            Locator locator = getLocatorRepository().getLocator(notice.locatorId);
                            if(locator!=null){
                                int resId = notice.type==11 ?
                                        R.string.notification_type_name_enter_region_desc : R.string.notification_type_name_leave_region_desc;
                                content = getString(resId,locator.getName(),notice.content);
                            }
                        }else if(group.type==10){
                            Locator locator = getLocatorRepository().getLocator(notice.locatorId);
                            if(locator!=null){
                                content = getString(R.string.msg_sim_change,locator.getName(),notice.content);
                            }
                        }else if(group.type==15){
                            Locator locator = getLocatorRepository().getLocator(notice.locatorId);
                            if(locator!=null){
                                content = getString(R.string.notification_type_name_sos_desc,locator.getName());
                            }
                        }else if(group.type==16){
                            content = getString(R.string.notification_type_name_slept_desc);
                        }else if(group.type==17){
                            Locator locator = getLocatorRepository().getLocator(notice.locatorId);
                            if(locator!=null){
                                content = getString(R.string.notification_type_name_shutdown_desc,locator.getName());
                            }
                        } else {
                            // Non-merged notices of any other type show the server text as it is.
                            content = notice.content;
                        }

                    }
                    holder.setText(R.id.tv_desc,content);

                }

                // A status of 0 marks an unread group; updateGroupStatus sets it to 1 after a tap.
                holder.setVisible(R.id.iv_red_point,group.status==0);
                holder.setVisible(R.id.iv_list_more,!editMode);
            }
        };
        adapter = new LoadMoreAdapter<>(baseAdapter);
        loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading_more,recyclerView,false);
        adapter.setLoadMoreView(loadingView);
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored in edit mode, before the first page has produced any group and once an
                // empty page has ended the list (footer hidden).
                if(!editMode && groups!=null && groups.size()>0 && loadingView.getVisibility()==View.VISIBLE){
                    // The next page is keyed on the createTime of the last notice of the last
                    // group; for example, if the last group holds notices created at 500 and 480,
                    // the next request passes 480.
                    NoticeGroup group = groups.get(groups.size()-1);
                    long lastCreateTime = group.notices.get(group.notices.size()-1).createTime;
                    loadNotices(locator,lastCreateTime);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        baseAdapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Taps in edit mode do nothing, since selection goes through the row checkbox.
                if(!editMode){
                    NoticeGroup group = groups.get(position);
                    switch (group.type){
                        case 11:
                        case 12:
                            if(group.notices!=null){
                                Intent intent = new Intent(NotificationCenterActivity.this,NotificationDetailActivity.class);
                                intent.putExtra("notice",group.notices);
                                startActivity(intent);
                            }
                            break;
                        case 10:
                            if(group.notices!=null){
                                Intent intent = new Intent(NotificationCenterActivity.this,NotificationDetailActivity.class);
                                intent.putExtra("notice",group.notices);
                                startActivity(intent);
                            }
                            break;
                        case 7:
                            if(group.notices!=null){
                                Intent intent = new Intent(NotificationCenterActivity.this,NotificationDetailActivity.class);
                                intent.putExtra("notice",group.notices);
                                startActivity(intent);
                            }
                            break;
                        // Type 8 opens the first notice's url in a web view; every other type
                        // hands the group's whole notice list to NotificationDetailActivity.
                        case 8:
                            if(group.notices!=null && !group.notices.isEmpty()){
                                Notice notice = group.notices.get(0);

                                Intent intent = new Intent(NotificationCenterActivity.this,WebViewActivity.class);
                                intent.putExtra("url",notice.url);
                                startActivity(intent);

                            }
                            break;
                        default:
                            if(group.notices!=null){
                                Intent intent = new Intent(NotificationCenterActivity.this,NotificationDetailActivity.class);
                                intent.putExtra("notice",group.notices);
                                startActivity(intent);
                            }
                            break;
                    }

                    // The group and its notices get status 1 locally, and the server is told only
                    // when the group has notices.
                    updateGroupStatus(group.uuid,1);

                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


        // Sets every group's flag, then rebinds so the row checkboxes follow.
        selectAllBox = (CheckBox) findViewById(R.id.cb_choice_all);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll(isChecked);
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.tv_delete).setOnClickListener(this);
    }

    /**
     * Sets the status on the matching group and on each of its notices, then sends their uuids to
     * markNoticesRead. A group's uuid is its first notice's uuid and addNotices never adds a
     * notice uuid twice, so at most one group matches.
     */
    private void updateGroupStatus(String groupUuid,int status){
        ArrayList<String> uuids = new ArrayList<>();
        for(NoticeGroup group : groups){
            if(group.uuid.equals(groupUuid)){
                group.status = status;
                if(group.notices!=null && !group.notices.isEmpty()){
                    for(Notice notice : group.notices){
                        notice.status = status;
                        uuids.add(notice.uuid);
                    }
                    markNoticesRead(uuids);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_delete:
                // Gathers every notice uuid of every selected group, so deleting a merged row
                // removes all the notices it stands for. With nothing selected the list is empty
                // and deleteNotices sends nothing.
                ArrayList<String> uuids = new ArrayList<>();
                for(NoticeGroup group : groups){
                    if(group.selected && group.notices!=null && !group.notices.isEmpty()){
                        for(Notice notice : group.notices){
                            uuids.add(notice.uuid);
                        }
                    }
                }
                deleteNotices(uuids);
                break;
        }
    }

    /**
     * One adapter row: uuid and type come from the notice that opened the group, status drives the
     * unread dot and selected holds the edit-mode checkbox. notices starts with that notice, and
     * addNotices may append more of the same type.
     */
    class NoticeGroup{
        public String uuid;
        public int type;
        public int status;
        public boolean selected;

        ArrayList<Notice> notices;

        public NoticeGroup(String uuid, int type, int status, boolean selected, Notice notice) {
            this.uuid = uuid;
            this.type = type;
            this.status = status;
            this.selected = selected;
            this.notices = new ArrayList<>();
            this.notices.add(notice);
        }
    }

    /**
     * Only sets the flags; callers rebind the rows themselves.
     */
    private void selectAll(boolean selected){
        if(groups!=null && !groups.isEmpty()){
            for(NoticeGroup group : groups){
                group.selected = selected;
            }
        }
    }

    /**
     * Removes the first group whose uuid equals the given notice uuid, that is, the group that
     * notice opened; groups where that notice was merged in later are left.
     */
    private void removeGroup(String notificationUuid){
        if(groups!=null && !groups.isEmpty()){
            Iterator<NoticeGroup> iterator = groups.iterator();
            while (iterator.hasNext()){
                if(iterator.next().uuid.equals(notificationUuid)){
                    iterator.remove();
                    break;
                }
            }

        }
    }

    /**
     * Linear scan over every notice of every group; addNotices calls it for each incoming notice
     * to keep notice uuids unique across the list.
     */
    private boolean hasNotice(String noticeUuid){
        for(NoticeGroup group : groups){
            for(Notice notice : group.notices){
                if(notice.uuid.equals(noticeUuid)){
                    return true;
                }
            }
        }
        return false;
    }

    // Consecutive mergeable notices of the same type share one group.
    private void addNotices(ArrayList<Notice> notices) {
        if (notices != null && !notices.isEmpty()) {
            boolean needRefresh = false;
            // Seeded from the last existing group, so the first mergeable notice of a new page can
            // join the group that ended the previous page.
            int lastGroupType = -1;
            if(groups==null) groups = new ArrayList<>();
            else if(!groups.isEmpty()){
                lastGroupType = groups.get(groups.size()-1).type;
            }

            for (Notice notice : notices) {
                // Skips notices already shown, so a notice that a later request returns again is
                // not listed twice.
                if(hasNotice(notice.uuid)) continue;

                needRefresh = true;
                notice.locator = locator;
                // For example, with type A mergeable and type B not, the sequence A, A, B, A gives
                // the groups [A, A], [B], [A], because B sets lastGroupType to B and the last A no
                // longer matches.
                if (!notice.isNeedMerge()) {
                    NoticeGroup group = new NoticeGroup(notice.uuid,notice.type,notice.status,false,notice);
                    groups.add(group);
                    lastGroupType = notice.type;
                } else {
                    if (!groups.isEmpty()) {
                        if (notice.type == lastGroupType) {
                            ArrayList<Notice> lastNotices = groups.get(groups.size()-1).notices;
                            lastNotices.add(notice);
                        } else {
                            lastGroupType = notice.type;
                            NoticeGroup group = new NoticeGroup(notice.uuid,notice.type,notice.status,false,notice);
                            groups.add(group);
                        }
                    } else {
                        NoticeGroup group = new NoticeGroup(notice.uuid,notice.type,notice.status,false,notice);
                        groups.add(group);
                        lastGroupType = notice.type;
                    }
                }
            }
            // Rebinds only when at least one notice was new; a page made only of duplicates leaves
            // the footer visible.
            if(needRefresh){
                adapter.notifyDataSetChanged();
            }

        }
    }



    /**
     * Requests notices for the locator keyed on a createTime in seconds: the current time for a
     * fresh list, or the last shown notice's createTime when paging.
     */
    private void loadNotices(Locator locator,long createTimeLargerThan){
        if(locator!=null){
            ApiClient.getLocatorService().getNotices(locator.uuid,createTimeLargerThan).enqueue(new ApiCallback() {
                @Override
                public void onSuccess(String jsonString) {
                    // A missing or empty notices field changes nothing: no groups are added and
                    // the footer stays visible.
                    String jsonNotices = ApiClient.parseJsonObject(jsonString).optString("notices");
                    if(!TextUtils.isEmpty(jsonNotices)){
                        ArrayList<Notice> notices = JsonParser.parseNotices(jsonNotices);
                        if(notices!=null && !notices.isEmpty()){
                            addNotices(notices);
                        }else{
                            // An empty page ends paging, because hiding the footer makes
                            // onLoadMore ignore further triggers until deleteNotices shows it
                            // again.
                            recyclerView.scrollToPosition(layoutManager.findLastVisibleItemPosition());
                            loadingView.setVisibility(View.GONE);

                            ToastUtils.showToast(NotificationCenterActivity.this, R.string.text_loading_finish);
                        }
                    }
                }

                @Override
                public void onError(ApiError error) {
                    // Errors only show a message; the footer stays visible, so onLoadMore still
                    // accepts requests.
                    ApiErrorUtils.showRequestError(NotificationCenterActivity.this,error.errorCode,error.errorMsg);
                }
            });
        }
    }


    /**
     * Sends a batch of notice uuids as read, and sends nothing for a null or empty list. Success
     * only rebinds the rows, since updateGroupStatus has already set the statuses.
     */
    private void markNoticesRead(ArrayList<String> noticeUuids){
        if(noticeUuids!=null && !noticeUuids.isEmpty()){
            ApiClient.getLocatorService().readNotices(ApiClient.newListMap("uuid",noticeUuids)).enqueue(new ApiCallback() {
                @Override
                public void onSuccess(String jsonString) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiError error) {
                    ApiErrorUtils.showRequestError(NotificationCenterActivity.this,error.errorCode,error.errorMsg);
                }
            });
        }
    }

    /**
     * Shows a loading dialog that both callbacks dismiss; on success the list is rebuilt from the
     * first page.
     */
    private void deleteNotices(ArrayList<String> noticeUuids){
        if(noticeUuids!=null && !noticeUuids.isEmpty()){
            LoadingDialog.show(this);
            ApiClient.getLocatorService().deleteNotices(ApiClient.newListMap("uuid",noticeUuids)).enqueue(new ApiCallback() {
                @Override
                public void onSuccess(String jsonString) {
                    LoadingDialog.dismiss(NotificationCenterActivity.this);

                    for(String uuid : noticeUuids){
                        removeGroup(uuid);
                    }
                    // The list is reloaded from the current time into an empty list, so notices
                    // that arrived meanwhile come first, and paging starts again.
                    groups.clear();
                    loadingView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                    ToastUtils.showToast(NotificationCenterActivity.this, R.string.toast_delete_success);

                    loadNotices(locator,TimeUtils.currentTimeSeconds());
                }

                @Override
                public void onError(ApiError error) {
                    LoadingDialog.dismiss(NotificationCenterActivity.this);
                    ApiErrorUtils.showRequestError(NotificationCenterActivity.this,error.errorCode,error.errorMsg);
                }
            });
        }
    }


}
