package com.wellelio.nutale.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.wellelio.nutale.ImageLoader;
import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Device;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyLocatorRequestBody;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.InputDialog;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.fragment.dialog.PhotoPickerDialog;
import com.wellelio.nutale.ui.widget.CircleImageView;
import com.wellelio.nutale.util.FileUtils;
import com.wellelio.nutale.util.PermissionUtils;
import com.wellelio.nutale.util.PhoneUtils;
import com.wellelio.nutale.util.PhotoUtils;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Profile of the locator passed as "locator": avatar, name and SIM number are edited on the
 * server; IMEI and firmware are shown. The locator the server answers with is saved through
 * the view model, so the settings header follows.
 */
public class NutaleProfileActivity extends BaseActivity implements View.OnClickListener, DialogBuilder.DialogCallbacks.DialogCallback, PhotoPickerDialog.OnSourceSelectedListener {

    private Locator locator;
    private CircleImageView avatarView;
    private TextView nameView, mobileView, imeiView, firmwareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutale_profile);
        setTitleText(R.string.nutale_profile_title);

        locator = (Locator) getIntent().getSerializableExtra("locator");
        if (locator == null || locator.device == null) {
            finish();
            return;
        }

        findViewById(R.id.tv_avatar).setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        avatarView.setOnClickListener(this);
        findViewById(R.id.tv_name).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name_text);
        nameView.setOnClickListener(this);
        findViewById(R.id.tv_mobile).setOnClickListener(this);
        mobileView = (TextView) findViewById(R.id.tv_mobile_text);
        mobileView.setOnClickListener(this);
        imeiView = (TextView) findViewById(R.id.tv_imei_text);
        firmwareView = (TextView) findViewById(R.id.tv_firmware_text);
        showLocator();
    }

    private void showLocator() {
        ImageLoader.loadListImage(avatarView, locator.getAvatar());
        nameView.setText(locator.getName());
        mobileView.setText(locator.getMobile() == null ? "" : locator.getMobile().buildString());
        imeiView.setText(locator.getIMEI());
        firmwareView.setText(locator.getFirmware());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_avatar:
            case R.id.civ_avatar:
                if (PermissionUtils.isMarshmallowOrLater() && !PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    PhotoPickerDialog.newInstance().show(getFragmentManager(), "pick_photo");
                }
                break;
            case R.id.tv_name:
            case R.id.tv_name_text:
                InputDialog.newInstance(this, locator.getName(), this).show(getSupportFragmentManager(), "input_name");
                break;
            case R.id.tv_mobile:
            case R.id.tv_mobile_text:
                InputDialog.newInstance(this, locator.isValidMobile() ? locator.getMobile().phoneNumber : "", this)
                        .show(getSupportFragmentManager(), "input_mobile");
                break;
        }
    }

    @Override
    public void onSourceSelected(int source) {
        switch (source) {
            case 1: {
                File tempFile = FileUtils.getTempImageFile(this);
                if (tempFile != null) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivityForResult(intent, 2);
                    }
                }
                break;
            }
            case 2: {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 3);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    PhotoUtils.cropImage(this);
                    break;
                case 3:
                    if (PhotoUtils.prepareImageIntent(this, data)) {
                        PhotoUtils.cropImage(this);
                    }
                    break;
                case Crop.REQUEST_CROP:
                    uploadAvatar(PhotoUtils.getImagePathFromIntent(data));
                    break;
            }
        }
    }

    /**
     * Name and SIM number are sent in a locator of their own, so each request carries only the
     * field edited.
     */
    @Override
    public void onButtonClick(DialogFragment dialogFragment, int which) {
        String inputText = ((InputDialog) dialogFragment).getInputText();
        Locator edit = new Locator();
        switch (dialogFragment.getTag()) {
            case "input_name":
                edit.alias = inputText;
                modifyLocator(ModifyLocatorRequestBody.createNameRequestBody(edit));
                break;
            case "input_mobile":
                String countryCode = locator.getMobile() != null && !TextUtils.isEmpty(locator.getMobile().countryCode)
                        ? locator.getMobile().countryCode : PhoneUtils.stripPlusSign(PhoneUtils.getCountryCallingCode(this));
                edit.device = new Device();
                edit.device.mobile = new Mobile(countryCode, inputText);
                modifyLocator(ModifyLocatorRequestBody.createMobileRequestBody(edit));
                break;
        }
    }

    private void modifyLocator(ModifyLocatorRequestBody body) {
        LoadingDialog.show(this);
        ApiClient.getLocatorService().modifyLocator(locator.uuid, body).enqueue(new SaveCallback());
    }

    private void uploadAvatar(String imagePath) {
        File file = new File(imagePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        LoadingDialog.show(this);
        ApiClient.getLocatorService().modifyLocator(locator.uuid, part).enqueue(new SaveCallback());
    }

    /**
     * Shows and saves the locator the server answers with.
     */
    private class SaveCallback extends ApiCallback {
        @Override
        public void onSuccess(String response) {
            LoadingDialog.dismiss(NutaleProfileActivity.this);
            JSONObject jsonObject = ApiClient.parseJsonObject(response);
            Locator newLocator = jsonObject == null ? null : JsonParser.fromJson(jsonObject.optString("locator"), Locator.class);
            if (newLocator != null) {
                locator = newLocator;
                getLocatorManager().saveLocator(locator);
                showLocator();
            }
        }

        @Override
        public void onError(ApiError error) {
            LoadingDialog.dismiss(NutaleProfileActivity.this);
            ApiErrorUtils.showRequestError(NutaleProfileActivity.this, error.errorCode, error.errorMsg);
        }
    }
}
