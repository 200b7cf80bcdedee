package com.wellelio.nutale.ui;

public class NutaleQRCodeActivity extends BaseActivity {
}
