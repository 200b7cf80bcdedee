/*
 * Hosts the fragment for one alarm kind of a locator and serves it as its MapListener. The
 * fragment reads switch state through isAlarmEnabled, writes it through setAlarmEnabled and asks
 * saveAlarmPhone to store a contact. Reads and writes go to the alert lists on the locator's
 * device, chosen by innerType in getAlerts, so edits change the Locator object from the intent in
 * place. Each write uploads the locator's alert settings, and the local repository copy is saved
 * only after the server accepts them.
 */
package com.wellelio.nutale.ui;

import android.content.Intent;
import android.os.Bundle;

import com.wellelio.nutale.NullChecker;
import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.Alert;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.rxApi.ApiCallback;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.rxApi.ApiErrorUtils;
import com.wellelio.nutale.rxApi.model.ApiError;
import com.wellelio.nutale.rxApi.model.ModifyLocatorRequestBody;
import com.wellelio.nutale.ui.fragment.AlarmDismantleFragment;
import com.wellelio.nutale.ui.fragment.AlarmOtherFragment;
import com.wellelio.nutale.ui.fragment.AlarmPowerOffFragment;
import com.wellelio.nutale.ui.fragment.AlarmShakeFragment;
import com.wellelio.nutale.ui.fragment.AlarmShiftFragment;
import com.wellelio.nutale.ui.fragment.MapListener;
import com.wellelio.nutale.ui.fragment.MapListenerFragment;
import com.wellelio.nutale.ui.fragment.dialog.LoadingDialog;
import com.wellelio.nutale.util.FragmentUtils;
import com.wellelio.nutale.util.PhoneUtils;
import com.wellelio.nutale.util.ToastUtils;

import java.util.ArrayList;

/**
 * Edits one alarm kind for a locator. The "type" extra, from 1 to 5, picks the title and the
 * fragment. Any other value closes the screen.
 */
public class NutaleAlarmActivity extends BaseActivity implements MapListener {

    /**
     * The locator from the intent, shared by every callback and changed in place by
     * setAlarmEnabled.
     */
    private Locator locator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionbar);

        Intent intent = getIntent();
        NullChecker.requireNonNull(intent);

        locator = (Locator) intent.getSerializableExtra("locator");
        if(locator==null || locator.device==null){
            finish();
            return;
        }

        // A missing extra gives -1, which leaves the title empty and, on first creation, makes
        // showAlarmFragment finish.
        int type = intent.getIntExtra("type",-1);
        String title = "";
        switch (type){
            case 1:
                title = getString(R.string.setting_list_name_shake);
                break;
            case 2:
                title = getString(R.string.setting_list_name_dismantle);
                break;
            case 3:
                title = getString(R.string.setting_list_name_power_off);
                break;
            case 4:
                title = getString(R.string.setting_list_name_shift);
                break;
            case 5:
                title = getString(R.string.setting_list_name_other);
                break;
        }

        setTitleText(title);
        showAlarmFragment(type);
    }

    private void showAlarmFragment(int type){
        // After recreation the fragment manager already holds the earlier fragment, so it is
        // reused, and only its listener is set again to point at this new activity instance.
        MapListenerFragment fragment = (MapListenerFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(fragment==null) {
            switch (type) {
                case 1:
                    fragment = new AlarmShakeFragment();
                    break;
                case 2:
                    fragment = new AlarmDismantleFragment();
                    break;
                case 3:
                    fragment = new AlarmPowerOffFragment();
                    break;
                case 4:
                    fragment = new AlarmShiftFragment();
                    break;
                case 5:
                    fragment = new AlarmOtherFragment();
                    break;
                default:
                    finish();
                    return;
            }
            FragmentUtils.addFragment(getSupportFragmentManager(),fragment,R.id.contentFrame);
        }
        fragment.setListener(this);
    }

    /**
     * Maps innerType 1 to 6 onto the device's alert lists; a null list is replaced by a new one
     * stored on the device, so later edits stay attached. Without a locator or device, or for any
     * other innerType, it returns a new empty list that is stored nowhere.
     */
    private ArrayList<Alert> getAlerts(int type){
        ArrayList<Alert> alerts = new ArrayList<>();
        if(locator==null || locator.device==null) return alerts;

        switch (type){
            case 1:
                if (locator.device.alertShake == null) locator.device.alertShake = new ArrayList<>();
                alerts = locator.device.alertShake;
                break;
            case 2:
                if (locator.device.alertDismantle == null) locator.device.alertDismantle = new ArrayList<>();
                alerts = locator.device.alertDismantle;
                break;
            case 3:
                if (locator.device.alertShift == null) locator.device.alertShift = new ArrayList<>();
                alerts = locator.device.alertShift;
                break;
            case 4:
                if (locator.device.alertMode == null) locator.device.alertMode = new ArrayList<>();
                alerts = locator.device.alertMode;
                break;
            case 5:
                if (locator.device.alertAccPoweroff == null) locator.device.alertAccPoweroff = new ArrayList<>();
                alerts = locator.device.alertAccPoweroff;
                break;
            case 6:
                if (locator.device.alertLowPower == null) locator.device.alertLowPower = new ArrayList<>();
                alerts = locator.device.alertLowPower;
                break;
        }
        return alerts;
    }

    /**
     * Reads the first alert whose type matches. It counts as enabled only when its status is 1,
     * and a missing list or alert reads as disabled.
     */
    @Override
    public boolean isAlarmEnabled(int innerType, int type) {
        boolean enable = false;
        ArrayList<Alert> list = getAlerts(innerType);
        if(list==null || list.isEmpty()) return enable;
        for(Alert alert : list){
            if(alert.type==type){
                enable = alert.status==1;
                break;
            }
        }
        return enable;
    }

    /**
     * value becomes the alert's status. For example, innerType 1, type 2 and value 1 set status 1
     * on each type-2 entry of alertShake, or append Alert(2, 1) if there is none, and then upload
     * the whole locator.
     */
    @Override
    public void setAlarmEnabled(int innerType, int type, int value) {
        ArrayList<Alert> list = getAlerts(innerType);
        Alert newAlert = new Alert(type,value);
        updateAlertList(list,newAlert);
        uploadLocator(locator);
    }

    /**
     * Saves only the first alarm phone, under a fixed contact name; with no number it shows a
     * retry toast instead.
     */
    @Override
    public void saveAlarmPhone() {
        if(locator!=null && locator.alarmPhone!=null && !locator.alarmPhone.isEmpty()){
            Mobile mobile = locator.alarmPhone.get(0);
            PhoneUtils.saveContact(this,getString(R.string.text_save_phone_name),mobile.phoneNumber);
        }else{
            ToastUtils.showToast(this,R.string.toast_fail_retry);
        }
    }

    /**
     * Every entry of the same type gets the new status, not just the first; the new alert is
     * appended only when no entry matches.
     */
    private void updateAlertList(ArrayList<Alert> alertList,Alert one){
        if(alertList==null){
            alertList = new ArrayList<>();
        }

        if(alertList.isEmpty()){
            alertList.add(one);
            return;
        }

        boolean find = false;
        for(Alert alert : alertList){
            if(alert.type==one.type){
                find = true;
                alert.status = one.status;
            }
        }

        if(!find){
            alertList.add(one);
        }
    }

    /**
     * The request body is built from the whole locator. On error the in-memory change made by
     * setAlarmEnabled remains, but the repository copy is not updated.
     */
    private void uploadLocator(Locator locator){
        if(locator!=null){
            LoadingDialog.show(this);
            ApiClient.getLocatorService().modifyLocator(locator.uuid,ModifyLocatorRequestBody.createAlertRequestBody(locator))
                    .enqueue(new ApiCallback() {
                @Override
                public void onSuccess(String jsonString) {
                    LoadingDialog.dismiss(NutaleAlarmActivity.this);
                    getLocatorRepository().saveLocator(locator);
                }

                @Override
                public void onError(ApiError error) {
                    LoadingDialog.dismiss(NutaleAlarmActivity.this);
                    ApiErrorUtils.showRequestError(NutaleAlarmActivity.this,error.errorCode,error.errorMsg);
                }
            });
        }
    }
}
