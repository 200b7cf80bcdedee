/*
 * Shows the notices of one tapped group, received as a list under the "notice" extra, and finishes
 * when that list is missing or empty. The first notice supplies the title and picks the layout:
 * type 7 fills the title and content views from that notice alone, while any other type lists
 * every notice with its detail text and its time to the second.
 */
package com.wellelio.nutale.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Notice;
import com.wellelio.nutale.ui.adapter.base.BaseAdapter;
import com.wellelio.nutale.ui.adapter.base.holder.ViewHolder;
import com.wellelio.nutale.ui.adapter.base.wrapper.EmptyViewAdapter;
import com.wellelio.nutale.ui.widget.DividerItemDecoration;
import com.wellelio.nutale.util.DateUtils;

import java.util.ArrayList;

public class NotificationDetailActivity extends BaseActivity {

    private ArrayList<Notice> notices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        notices = (ArrayList<Notice>) getIntent().getSerializableExtra("notice");
        if(notices==null || notices.isEmpty()){
            finish();
            return;
        }

        setTitleText(notices.get(0).getRes(this).title);
        showContent();

    }

    /**
     * The layout holds both a text pair and a list, so each branch hides the views the other one
     * uses.
     */
    private void showContent(){
        Notice notice = notices.get(0);
        if(notice!=null){
            if(notice.type==7){

                TextView titleView = (TextView) findViewById(R.id.tv_title);
                titleView.setText(getString(R.string.notification_sms_sender,notice.title));
                TextView contentView = (TextView) findViewById(R.id.tv_content);
                contentView.setText(notice.content);

                findViewById(R.id.rv_list).setVisibility(View.GONE);
            }else{
                findViewById(R.id.tv_title).setVisibility(View.GONE);
                findViewById(R.id.tv_content).setVisibility(View.GONE);

                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(new DividerItemDecoration(this));
                // Each row reads its own notice, whereas the type 7 branch uses only the first.
                BaseAdapter baseAdapter = new BaseAdapter<Notice>(this,R.layout.item_alert,notices) {
                    @Override
                    protected void convert(ViewHolder holder, Notice notice, int position) {
                        holder.setText(R.id.tv_name,notice.getRes(NotificationDetailActivity.this).detail);
                        holder.setText(R.id.tv_time, DateUtils.formatTimeWithSeconds(notice.createTime));

                    }
                };
                EmptyViewAdapter emptyViewAdapter = new EmptyViewAdapter<>(baseAdapter);

                TextView emptyView = new TextView(this);
                emptyView.setBackgroundResource(R.drawable.bg_list_empty);
                // The empty view is a plain TextView that carries only the list-empty background.
                emptyViewAdapter.setEmptyView(emptyView);

                recyclerView.setAdapter(emptyViewAdapter);
            }
        }
    }
}
