package com.wellelio.nutale.ui;

public class NutaleProfileActivity extends BaseActivity {
}
