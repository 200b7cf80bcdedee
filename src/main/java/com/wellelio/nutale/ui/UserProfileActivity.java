/*
 * Shows and edits the current user's profile: the name, the avatar, an entry to the password
 * screen, and logout. The user arrives from UserViewModel live data into the user field, and edits
 * mutate that object before any server call. A name edit goes through InputDialog and updateUser.
 * An avatar goes from camera or gallery, through a crop, into uploadAvatar, which uploads the file
 * and, when the reply holds a downloadUrl, sends modifyUser with it. Request codes 2 (camera), 3
 * (gallery) and Crop.REQUEST_CROP connect onSourceSelected to onActivityResult. Logout asks for
 * confirmation once a user is loaded, and finishLogout runs whatever the server replies.
 */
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
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyUserRequestBody;
import com.wellelio.nutale.ui.fragment.dialog.CommonDialogFragment;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;
import com.wellelio.nutale.ui.fragment.dialog.InputDialog;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.ui.fragment.dialog.PhotoPickerDialog;
import com.wellelio.nutale.ui.viewmodel.UserViewModel;
import com.wellelio.nutale.ui.widget.CircleImageView;
import com.wellelio.nutale.util.FileUtils;
import com.wellelio.nutale.util.NetworkUtils;
import com.wellelio.nutale.util.PermissionUtils;
import com.wellelio.nutale.util.PhotoUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener, DialogBuilder.DialogCallbacks.DialogCallback, PhotoPickerDialog.OnSourceSelectedListener {

    private CircleImageView avatarView;
    private TextView nameView;
    private UserViewModel viewModel;
    /**
     * The latest value from the live data, null until it arrives or if the data holds none. Name
     * and avatar handlers change this object in place.
     */
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setTitleText(R.string.user_profile_title);
        bindViews();
        observeUser();
    }

    private void observeUser() {
        viewModel = getUserViewModel();
        // A null user leaves the fields and views unchanged; empty names or URLs also keep the
        // previous text or image.
        viewModel.getUserLiveData().observe(this, user -> {
            this.user = user;
            if (this.user != null) {
                if (!TextUtils.isEmpty(this.user.name)) {
                    nameView.setText(this.user.name);
                }

                if (!TextUtils.isEmpty(this.user.avatarUrl)) {
                    ImageLoader.loadMenuImage(avatarView, this.user.avatarUrl);
                }
            }
        });
    }

    private void bindViews() {
        findViewById(R.id.tv_avatar).setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        avatarView.setOnClickListener(this);
        findViewById(R.id.tv_name).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name_text);
        nameView.setOnClickListener(this);

        findViewById(R.id.tv_reset_password).setOnClickListener(this);
        findViewById(R.id.tv_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_avatar:
            case R.id.civ_avatar:
                // On Android 6 and later without camera permission, this tap only requests it with
                // request code 0; the picker opens on a later tap once it is granted.
                if (PermissionUtils.isMarshmallowOrLater() && !PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                } else if (user != null) {
                    // The picker opens only once a user is loaded, because the crop result writes
                    // into user.avatarUrl.
                    PhotoPickerDialog.newInstance().show(getFragmentManager(), "pick_photo");
                }
                break;
            case R.id.tv_name:
            case R.id.tv_name_text:
                if (user != null) {
                    InputDialog inputDialog = InputDialog.newInstance(this, user.name, this);
                    // The tag "input_text" must match the case in onButtonClick.
                    inputDialog.show(getSupportFragmentManager(), "input_text");
                }
                break;
            case R.id.tv_reset_password:
                Intent intent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_quit:
                confirmQuit();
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
                    // The camera writes straight into the temp file, so the result intent for
                    // request 2 is not read.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    // Starts the capture only if some activity can handle it; otherwise the tap
                    // does nothing.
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
        // Any result other than RESULT_OK is ignored, so a cancelled capture, pick or crop changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // Camera output is already in the temp file, so it goes directly to cropping.
                    PhotoUtils.cropImage(this);
                    break;
                case 3:
                    // A gallery pick must first be prepared from the returned data before
                    // cropping; if that fails, only a log entry is written.
                    if (PhotoUtils.prepareImageIntent(this, data)) {
                        PhotoUtils.cropImage(this);
                    } else {
                        timber.log.Timber.e("take picture from camera error");
                    }
                    break;
                case Crop.REQUEST_CROP:
                    // The local cropped path is set and shown at once, and uploadAvatar later
                    // replaces it with the server URL.
                    user.avatarUrl = PhotoUtils.getImagePathFromIntent(data);
                    ImageLoader.loadMenuImage(avatarView, user.avatarUrl);
                    uploadAvatar(user.avatarUrl);
                    break;
            }
        }
    }

    @Override
    public void onButtonClick(DialogFragment dialogFragment, int result) {
        switch (dialogFragment.getTag()) {
            case "input_text":
                String inputText = ((InputDialog) dialogFragment).getInputText();
                // Sends only a non-empty name that differs from the current one.
                if (!TextUtils.isEmpty(inputText) && !inputText.equals(user.name)) {
                    // The name is changed locally before the request; if the request fails, the
                    // object keeps the new name but is not saved to the view model.
                    user.name = inputText;
                    nameView.setText(user.name);
                    updateUser(user);
                }
                break;
        }
    }

    /**
     * An empty path does nothing. The file is sent as the multipart field "file" under the upload
     * type "AVATAR".
     */
    private void uploadAvatar(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            LoadingDialog.showLoading(this);

            ApiClient.getUploadFileService()
                    .uploadFile("AVATAR", body)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<String, Observable<String>>() {
                        @Override
                        public Observable<String> apply(String response) throws Exception {
                            Observable<String> observable;
                            if (!ApiClient.isSuccessResponse(response)) {
                                observable = Observable.just(response);
                            } else {
                                JSONObject jsonObject = ApiClient.parseJsonObject(response);
                                if (jsonObject != null) {
                                    String downloadUrl = jsonObject.optString("downloadUrl");
                                    if (!TextUtils.isEmpty(downloadUrl)) {
                                        // The local path is replaced with the server URL before
                                        // modifyUser, so both the request and the later save carry
                                        // the URL. If no URL arrives, handleResult sees the
                                        // successful upload response and saves the local path.
                                        user.avatarUrl = downloadUrl;
                                        return ApiClient.getAccountService().modifyUser(ModifyUserRequestBody.createModifyUserRequestBody(user));
                                    }
                                }
                                observable = Observable.just(response);
                            }
                            return observable;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object object) {
                            // Receives either the modifyUser response or the passed-through upload
                            // response; both are treated as raw strings.
                            handleResult((String) object);
                        }

                        @Override
                        public void onComplete() {
                            // Also runs after handleResult has already hidden the dialog, so
                            // hideLoading is called twice on the normal path.
                            LoadingDialog.hideLoading(UserProfileActivity.this);

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Skips dialog and error UI when the activity is already finishing.
                            if (!isFinishing()) {
                                LoadingDialog.hideLoading(UserProfileActivity.this);
                                ApiError apiError = ApiErrorUtils.createApiErrorFromThrowable(e);
                                ApiErrorUtils.showRequestError(UserProfileActivity.this, apiError.errorCode, apiError.errorMsg);
                            }
                        }

                        public void handleResult(String response) {
                            LoadingDialog.hideLoading(UserProfileActivity.this);
                            if (ApiClient.isSuccessResponse(response)) {
                                if (viewModel != null) {
                                    // Saves the same user object that was given the download URL
                                    // above.
                                    viewModel.saveUser(user);
                                }
                            } else {
                                ApiError apiError = ApiClient.parseApiError(response, true);
                                ApiErrorUtils.showRequestError(UserProfileActivity.this, apiError.errorCode, apiError.errorMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the whole user object as the modify request and saves it to the view model only on a
     * successful response. A null user does nothing.
     */
    private void updateUser(User user) {
        if (user != null) {
            LoadingDialog.showLoading(this);
            ApiClient.getAccountService()
                    .modifyUser(ModifyUserRequestBody.createModifyUserRequestBody(user))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object object) {
                            handleResult((String) object);
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hideLoading(UserProfileActivity.this);

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!isFinishing()) {
                                LoadingDialog.hideLoading(UserProfileActivity.this);
                                ApiError apiError = ApiErrorUtils.createApiErrorFromThrowable(e);
                                ApiErrorUtils.showRequestError(UserProfileActivity.this, apiError.errorCode, apiError.errorMsg);
                            }
                        }

                        public void handleResult(String response) {
                            LoadingDialog.hideLoading(UserProfileActivity.this);
                            if (ApiClient.isSuccessResponse(response)) {
                                if (viewModel != null) {
                                    // Saves the field, which onButtonClick passes in as the same
                                    // object.
                                    viewModel.saveUser(UserProfileActivity.this.user);
                                }
                            } else {
                                ApiError apiError = ApiClient.parseApiError(response, true);
                                ApiErrorUtils.showRequestError(UserProfileActivity.this, apiError.errorCode, apiError.errorMsg);
                            }
                        }
                    });
        }
    }


    /**
     * Every path ends in finishLogout: offline at once, and online after either a success or an
     * error reply, so a server failure never blocks logout.
     */
    private void logout() {
        if (!NetworkUtils.isNetworkConnected(this)) { //无网络情况下直接退出
            finishLogout();
            return;
        }
        LoadingDialog.showLoading(this);
        ApiClient.getAccountService().logout().enqueue(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.hideLoading(UserProfileActivity.this);
                finishLogout();
            }

            @Override
            public void onError(ApiError apiError) {
                LoadingDialog.hideLoading(UserProfileActivity.this);
                finishLogout();
            }
        });
    }

    /**
     * With no loaded user, quit() runs directly with no dialog. Otherwise a confirm dialog shows
     * the avatar URL and the quit message, and only its positive button starts logout.
     */
    public void confirmQuit() {
        if (user == null) {
            quit();
            return;
        }
        String quitMessage = getString(R.string.msg_quit);
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(this);
        // Not cancelable by back or an outside tap, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_content_circleimage, null);
        builder.setCustomView(contentView);
        builder.setPositiveButton(R.string.btn_logout, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment dialogFragment, int result) {
                logout();
            }
        });
        // The cancel button has no callback.
        builder.setNegativeButton(R.string.btn_cancel, null);

        CommonDialogFragment.newInstance(user.avatarUrl, quitMessage, "", builder).show(this, "baseDialog");
    }
}
