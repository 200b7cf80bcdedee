package com.wellelio.nutale.ui;

public class NutaleSettingActivity extends BaseActivity {
}
