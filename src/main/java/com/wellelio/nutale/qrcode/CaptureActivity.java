package com.wellelio.nutale.qrcode;

import com.wellelio.nutale.ui.BaseActivity;

public class CaptureActivity extends BaseActivity {
}
