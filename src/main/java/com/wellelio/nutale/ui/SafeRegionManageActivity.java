/*
 * Lists the safe regions of one locator and lets the user add, edit, toggle and delete them. The
 * list is driven by a live locator observation: each emission refills the shared regions list that
 * backs the adapter, and a null emission closes the screen. Each change is applied to the
 * locator's own safeRegions list first. The whole locator is then uploaded by syncLocator, and the
 * server's copy is saved through the view model. Adding and editing happen in
 * SetSafeRegionActivity, whose results come back under the two request codes.
 */
package com.wellelio.nutale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Position;
import com.wellelio.nutale.db.entity.SafeRegion;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyLocatorRequestBody;
import com.wellelio.nutale.ui.adapter.base.BaseAdapter;
import com.wellelio.nutale.ui.adapter.base.ItemClickAdapter;
import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder.AlertDialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder.DialogCallbacks.DialogCallback;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.viewmodel.LocatorViewModel;
import com.wellelio.nutale.ui.widget.DeletePopupWindow;
import com.wellelio.nutale.ui.widget.DividerItemDecoration;
import com.wellelio.nutale.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 安全区域管理<br>
 */

public class SafeRegionManageActivity extends BaseActivity {

    /**
     * These distinguish add and edit results in onActivityResult. They can serve as switch case
     * labels because final fields with constant initialisers are compile-time constants.
     */
    private final int addRequestCode = 10;
    private final int editRequestCode = 11;

    private Locator locator;
    private LocatorViewModel viewModel;

    private RecyclerView recyclerView;
    private BaseAdapter<SafeRegion> adapter;
    private DeletePopupWindow itemPopup;

    /**
     * The adapter is built around this exact list object, so observeLocator clears and refills it
     * in place instead of replacing it.
     */
    private List<SafeRegion> regions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_region);
        setToolbarTitle(R.string.setting_list_name_region);

        Intent intent = getIntent();
        if (intent != null) {
            locator = (Locator) intent.getSerializableExtra("locator");
        }

        setupList();
        observeLocator();
    }

    /**
     * 实时获取设备信息，保证安全区域信息始终能够更新
     */
    private void observeLocator() {
        // The locator from the intent supplies only the uuid. From then on this.locator is swapped
        // for each emitted copy, so later edits act on the latest data.
        viewModel = getViewModel();
        viewModel.observeLocator(locator.uuid).observe(this, locator -> {
            regions.clear();
            if (locator != null) {
                this.locator = locator;
                regions.addAll(this.locator.safeRegions);
            } else {
                finish();
            }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_add:
                openAddRegion();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 打开添加安全区域页面<br>
     * 跳转到添加安全区域页面需要知道地图的中心位置，用作新添加安全区域的中心点<br>
     */
    private void openAddRegion() {
        // Does nothing without a locator. The new region is centred on the locator's current
        // position, or on the position last stored in preferences when it has none. Its radius
        // starts at 200. The edit extra makes SetSafeRegionActivity open straight in edit mode.
        if (locator != null) {
            final Position position;
            Intent intent = new Intent(this, SetSafeRegionActivity.class);
            if(locator.getPosition() == null){
                position = PreferenceUtils.getLatestPosition(this);
            }else{
                position = new Position();
                position.latitude = locator.getPosition().latitude;
                position.longitude = locator.getPosition().longitude;
            }

            SafeRegion region;
            // If getLatestPosition yields null, reading its fields throws here; the catch only
            // prints the trace, so the editor does not open.
            try {
                region = new SafeRegion();
                region.latitude = position.latitude;
                region.longitude = position.longitude;
                region.radius = 200;

                intent.putExtra("safe_region", region);
                intent.putExtra("edit", true);

                startActivityForResult(intent, addRequestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建RecyclerView <br>
     */
    private void setupList() {
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        adapter = new BaseAdapter<SafeRegion>(this, R.layout.item_safe_region, regions) {

            @Override
            protected void convert(ViewHolder holder, final SafeRegion region, int position) {
                holder.setText(R.id.tv_safe_region_name, region.name);
                holder.setText(R.id.tv_safe_region_desc, region.address);
                // The old listener is detached before setChecked because rows are recycled.
                // Otherwise, setting the state of a reused row would run the previous region's
                // listener and upload a change the user never made.
                holder.setOnCheckedChangeListener(R.id.cb_safe_region_switch, null);
                holder.setChecked(R.id.cb_safe_region_switch, region.status == 1);
                holder.setOnCheckedChangeListener(R.id.cb_safe_region_switch, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A toggle writes 1 or 0 into the region, copies the displayed list into
                        // the locator and uploads the whole locator at once.
                        region.status = isChecked ? 1 : 0;
                        updateRegion(region);
                        syncLocator(locator);
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);

        // 编辑安全区域，长按删除
        adapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes the regions list directly. The edit intent carries no edit
                // extra, so SetSafeRegionActivity opens in view mode.
                if(regions != null && !regions.isEmpty()){
                    SafeRegion region = regions.get(position);
                    if(region != null){
                        Intent intent = new Intent(SafeRegionManageActivity.this, SetSafeRegionActivity.class);
                        intent.putExtra("safe_region", region);
                        startActivityForResult(intent, editRequestCode);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                boolean ret = false;
                if(regions != null && !regions.isEmpty()){
                    // The popup's delete action reads regions at the captured position when
                    // clicked, then asks for confirmation before anything is removed.
                    itemPopup = new DeletePopupWindow(SafeRegionManageActivity.this, view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemPopup.dismiss();
                            SafeRegion region = regions.get(position);
                            if(region != null){
                                confirmDeleteRegion(region);
                            }
                        }
                    });
                    ret = true;
                }
                return ret;
            }
        });
    }

    private void confirmDeleteRegion(final SafeRegion region){
        if(region != null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.text_tips);
            builder.setMessage(R.string.msg_delete_safe_region);
            builder.setPositiveButton(R.string.btn_delete, new DialogCallback(){

                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    // The region is removed from the locator by uuid and uploaded at once; the
                    // displayed regions list is not touched here.
                    removeRegion(region.uuid);
                    syncLocator(locator);
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, null);
            DialogBuilder alertDialogFragment = builder.build();
            alertDialogFragment.show(this);
        }
    }

    /**
     * Removes only the first region with a matching uuid. The break also stops the loop from
     * iterating over a list it has just modified.
     */
    private void removeRegion(String uuid){
        if(locator != null && locator.safeRegions != null) {
            for (SafeRegion region : locator.safeRegions) {
                if (region.uuid.equals(uuid)) {
                    locator.safeRegions.remove(region);
                    break;
                }
            }
        }
    }

    /**
     * Puts the region in place of the entry with the same uuid, at the same index, then copies the
     * whole displayed list into the locator, so both end up in the same order. With no uuid match
     * the list is unchanged but is still copied.
     */
    private void updateRegion(SafeRegion region) {
        if (locator != null) {
            if (regions == null) {
                regions = new ArrayList<>();
            }

            for (SafeRegion r : regions) {
                if (r.uuid.equals(region.uuid)) {
                    // The index is taken before the removal so the replacement returns to the same
                    // slot; breaking right after is needed because the loop's list has just
                    // changed.
                    int pos = regions.indexOf(r);
                    regions.remove(r);
                    regions.add(pos, region);
                    break;
                }
            }

            locator.safeRegions.clear();
            locator.safeRegions.addAll(regions);
        }
    }

    /**
     * 更新当前用户可访问的Locator数据<br>
     */
    private void syncLocator(Locator locator) {
        // Sends the locator's safe regions to the server in one request. On success the reply's
        // "locator" JSON is parsed and, if valid, saved through the view model. On error the
        // dialog closes and the server's code and message are shown.
        if (locator != null) {
            // 向服务器请求某个条目的修改
            LoadingDialog.show(this);
            ApiClient.getLocatorService()
                    .modifyLocator(locator.uuid, ModifyLocatorRequestBody.createSafeRegionRequestBody(locator))
                    .enqueue(new ApiCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LoadingDialog.dismiss(SafeRegionManageActivity.this);
                            JSONObject parent = ApiClient.parseJsonObject(result);
                            if (parent != null) {
                                String json = parent.optString("locator");
                                Locator locator = JsonParser.fromJson(json, Locator.class);
                                if (locator != null) {
                                    viewModel.saveLocator(locator);
                                }
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            LoadingDialog.dismiss(SafeRegionManageActivity.this);
                            ApiErrorUtils.showRequestError(SafeRegionManageActivity.this, error.errorCode, error.errorMsg);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // 0 gives the incoming screen no animation while this one slides out.
        overridePendingTransition(0, R.anim.slide_out_from_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored. A new region is switched on (status 1)
        // before it is appended and uploaded; an edited one replaces its entry by uuid through
        // updateRegion.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case addRequestCode: {
                    SafeRegion region = (SafeRegion) data.getSerializableExtra("safe_region");
                    if (region != null) {
                        region.status = 1;
                        locator.safeRegions.add(region);
                        syncLocator(locator);
                    }
                    break;
                }
                case editRequestCode:
                    SafeRegion region = (SafeRegion) data.getSerializableExtra("safe_region");
                    if (region != null) {
                        updateRegion(region);
                        syncLocator(locator);
                    }
                    break;
            }
        }
    }
}
