/*
 * Shows the help screen, whose one button opens WebViewActivity with the introduction page address
 * in the "url" extra.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellelio.nutale.R;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setToolbarTitle(R.string.nav_help);
        // The listener is attached right after setContentView, because the button lives in that
        // layout.
        findViewById(R.id.bt_nutale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://m.app.example/introduction/vehicleGPS");
                startActivity(intent);
            }
        });
    }

}
