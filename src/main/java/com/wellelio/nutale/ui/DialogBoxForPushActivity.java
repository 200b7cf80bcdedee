/*
 * Shows one push-triggered dialog in its own activity and finishes once that dialog is done.
 * onCreate reads an int "type" and an optional serialized "notice" from the intent and picks the
 * path. Type 0 finishes at once, and 1 shows the expired-credential dialog and starts
 * NutaleService with the logout action. Type 2 shows the forced-upgrade dialog, and 3 and 4 both
 * show the notice dialog. The basic, SOS and upgrade dialogs register this activity as their
 * dismiss listener, so onDismiss finishes it, and showNoticeDialog finishes directly when it has
 * nothing to show.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.wellelio.nutale.ApkDownloadTask;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.UserRepository;
import com.wellelio.nutale.db.entity.Notice;
import com.wellelio.nutale.db.entity.User;
import com.wellelio.nutale.service.NutaleService;
import com.wellelio.nutale.ui.fragment.dialog.CommonDialogFragment;
import com.wellelio.nutale.ui.fragment.dialog.DialogBuilder;

/**
 * 将PUSH消息弹窗作为一个单独的Activity
 */
public class DialogBoxForPushActivity extends AppCompatActivity implements
        DialogBuilder.DialogCallbacks.OnDialogDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, which takes the finish branch.
            int type = intent.getIntExtra("type", 0);
            Notice notice = (Notice) intent.getSerializableExtra("notice");
            switch (type) {
                case 0:
                    finish();
                    break;
                case 1://  TOKEN过期
                    // The dialog and the logout service both start here; the dialog's button later
                    // opens MainActivity with the same logout action.
                    showTokenExpiredDialog();
                    Intent i = new Intent(this, NutaleService.class);
                    i.setAction("com.wellelio.nutale.action.logout");
                    startService(i);
                    break;
                case 2:// 带升级提示的对话框
                    showForceUpgradeDialog();
                    break;
                // Cases 3 and 4 take the same path; showNoticeDialog chooses by notice.type, not
                // by this value.
                case 3:
                    showNoticeDialog(notice);
                    break;
                case 4:
                    showNoticeDialog(notice);
                    break;
            }
        }
    }

    @Override
    public void onDismiss(DialogFragment dialogFragment) {
        // Every dialog that registers this activity as its dismiss listener closes the activity
        // with it, so the activity does not outlive its dialog.
        finish();
    }

    /**
     * 显示一个基础Dialog
     *
     * @param titleStr   标题
     * @param contentStr 内容
     * @param resId      按钮的资源字符串
     */
    private void showDialog(String titleStr, String contentStr, int resId) {
        // Nothing is shown for empty content or a non-positive button resource; showNoticeDialog
        // checks the text first and finishes itself when it is empty.
        if (!TextUtils.isEmpty(contentStr) && resId > 0) {
            DialogBuilder.AlertDialogBuilder b =
                    new DialogBuilder.AlertDialogBuilder(this);
            if (!TextUtils.isEmpty(titleStr)) {
                b.setTitle(titleStr);
            }
            b.setMessage(contentStr);
            b.setOnDismissListener(this);
            // Touches outside do not close this dialog, while the back key still may.
            b.setCanceledOnTouchOutside(false);
            b.setCancelable(true);
            b.setPositiveButton(resId, null);
            b.build().show(getSupportFragmentManager(), "baseDialog");
        }
    }

    protected void showNoticeDialog(final Notice notice) {
        // A missing notice or a notice without a locator is dropped and the activity finishes.
        if (notice != null && notice.locator != null) {
            // Notice type 15 gets the SOS dialog with the locator's picture; every other type
            // shows its resolved notice text in the basic dialog.
            if (notice.type == 15) {
                showSosDialog(notice);
            } else {
                String msg = notice.getRes(this).noticeText;
                if (!TextUtils.isEmpty(msg)) {
                    showDialog(null, msg, R.string.btn_iknow);
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    private void showSosDialog(final Notice notice) {
        if (notice != null && notice.locator != null) {
            try {
                String sosMsg = getString(R.string.notification_type_name_sos_desc, notice.locator.getName());
                String avatar = notice.locator.getAvatar();
                DialogBuilder.AlertDialogBuilder b = new DialogBuilder.AlertDialogBuilder(this);
                b.setOnDismissListener(this);
                b.setCancelable(false);
                b.setCanceledOnTouchOutside(false);
                LayoutInflater inflater = getLayoutInflater();
                View contentView = inflater.inflate(R.layout.dialog_content_circleimage, null);
                b.setCustomView(contentView);
                b.setPositiveButton(R.string.btn_check_location, new DialogBuilder.DialogCallbacks.DialogCallback() {
                    @Override
                    public void onButtonClick(DialogFragment dialogFragment, int which) {
                        // The SOS button opens SOSLocationActivity with the notice's locator in
                        // the "locator" extra.
                        Intent intent = new Intent(DialogBoxForPushActivity.this, SOSLocationActivity.class);
                        intent.putExtra("locator", notice.locator);
                        startActivity(intent);
                    }
                });
                CommonDialogFragment f = null;
                // Without an avatar URL the dialog gets a bundled drawable instead of the URL; the
                // message is the same either way.
                if (TextUtils.isEmpty(avatar)) {
                    f = CommonDialogFragment.newInstance(R.drawable.img_list_favicon, "", sosMsg, b);
                } else {
                    f = CommonDialogFragment.newInstance(avatar, "", sosMsg, b);
                }

                // Any earlier SOS dialog under the same tag is removed first, so a newer alert
                // replaces it; commitAllowingStateLoss lets the removal go through even after
                // state has been saved.
                CommonDialogFragment old = (CommonDialogFragment) getSupportFragmentManager().
                        findFragmentByTag("showLocatorSOS");
                if (old != null) {
                    getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
                }
                f.show(this, "showLocatorSOS");
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示用户凭证过期的通知框
     */
    protected void showTokenExpiredDialog() {
        try {
            User user = UserRepository.getInstance().getUser();
            DialogBuilder.AlertDialogBuilder b =
                    new DialogBuilder.AlertDialogBuilder(this);
            // Not cancelable and registered with no dismiss listener, so this activity stays until
            // the confirm button calls finish.
            b.setCancelable(false);
            b.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = getLayoutInflater();
            View contentView = inflater.inflate(R.layout.dialog_content_circleimage, null);
            b.setCustomView(contentView);
            b.setPositiveButton(R.string.btn_confirm, new DialogBuilder.DialogCallbacks.DialogCallback() {
                @Override
                public void onButtonClick(DialogFragment dialogFragment, int which) {
                    Intent i;
                    // 回到登录界面
                    i = new Intent(DialogBoxForPushActivity.this, MainActivity.class);
                    // MainActivity receives the logout action, and this activity finishes right
                    // after starting it.
                    i.setAction("com.wellelio.nutale.action.logout");
                    startActivity(i);
                    finish();
                }
            });
            // Here the message string goes in the second argument and the third is empty, the
            // reverse of the order the SOS dialog uses.
            CommonDialogFragment f = CommonDialogFragment.newInstance(user.avatarUrl,
                    getString(R.string.msg_user_expired), "", b);

            // Same tag-based replacement as the SOS dialog, under its own tag.
            CommonDialogFragment old = (CommonDialogFragment) getSupportFragmentManager().
                    findFragmentByTag("userAccessTokenExpire");
            if (old != null) {
                getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
            }
            f.show(this, "userAccessTokenExpire");
        } catch (Exception e) {
        }
    }

    /**
     * 显示用户强制更新Apk的提示框
     */
    protected void showForceUpgradeDialog() {
        // Both values come from the launching intent; an empty description falls back to
        // msg_force_upgrade.
        final String downloadUrl = getIntent().getStringExtra("downloadUrl");
        String description = getIntent().getStringExtra("description");
        String msg = TextUtils.isEmpty(description) ? getString(R.string.msg_force_upgrade) : description;
        DialogBuilder.AlertDialogBuilder b =
                new DialogBuilder.AlertDialogBuilder(this);
        b.setTitle(R.string.text_force_upgrade);
        b.setMessage(msg);
        b.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes this dialog.
        b.setCancelable(false);
        b.setOnDismissListener(this);
        b.setPositiveButton(R.string.btn_download, new DialogBuilder.DialogCallbacks.DialogCallback() {
            @Override
            public void onButtonClick(DialogFragment dialogFragment, int which) {
                // Each press creates and runs a new ApkDownloadTask with the URL from the intent
                // extra.
                ApkDownloadTask task = new ApkDownloadTask(DialogBoxForPushActivity.this);
                task.execute(downloadUrl);
            }
        });
        // Shown through a bare DialogBuilder fragment with the builder attached, under the same
        // "baseDialog" tag that showDialog uses.
        DialogBuilder f = new DialogBuilder();
        f.setBuilder(b);
        f.show(getSupportFragmentManager(), "baseDialog");
    }

}
