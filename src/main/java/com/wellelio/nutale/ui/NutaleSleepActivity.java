package com.wellelio.nutale.ui;

public class NutaleSleepActivity extends BaseActivity {
}
