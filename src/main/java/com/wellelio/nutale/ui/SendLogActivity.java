package com.wellelio.nutale.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellelio.nutale.R;

import java.io.File;

/**
 * Opened by CrashReportHandler (action com.wellelio.app.SEND_LOG): shows the crash log and sends
 * it, with the saved file attached, through the app the user chooses.
 */
public class SendLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_log);
        setToolbarTitle(R.string.send_log_title);
        final String log = getIntent().getStringExtra("log");
        final String filePath = getIntent().getStringExtra("file_path");
        ((TextView) findViewById(R.id.tv_log)).setText(log);
        findViewById(R.id.btn_send_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, log);
                if (!TextUtils.isEmpty(filePath)) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                }
                startActivity(Intent.createChooser(intent, getString(R.string.send_log_title)));
                finish();
            }
        });
    }
}
