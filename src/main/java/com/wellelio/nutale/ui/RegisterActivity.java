package com.wellelio.nutale.ui;

public class RegisterActivity extends BaseActivity {
}
