/*
 * Runs as a started service that acts on intent actions. It switches the app's background flag,
 * turns push messages into notifications, dialogs or location broadcasts, and on logout clears
 * data and stops itself. onCreate builds the NotificationHelper used by handleNotice. The shared
 * NutaleApplication.appInBackground flag, set by the foreground and background actions, decides
 * whether a device alert becomes a system notification or an in-app dialog.
 */
package com.wellelio.nutale.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.NutaleApplication;
import com.wellelio.nutale.db.AppDatabase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.dao.LocatorDao;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Notice;
import com.wellelio.nutale.provider.TravelDao;
import com.wellelio.nutale.rxApi.ApiClient;
import com.wellelio.nutale.ui.DialogBoxForPushActivity;
import com.wellelio.nutale.ui.MainActivity;
import com.wellelio.nutale.ui.WebViewActivity;
import com.wellelio.nutale.util.PreferenceUtils;

public class NutaleService extends Service {
    private NotificationHelper notificationHelper;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so callers reach the service only through the intents
        // handled in onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after killing it and call this method
        // with a null intent, which is ignored here.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.wellelio.nutale.action.app.background".equals(action)) {
                enterBackground();
            } else if ("com.wellelio.nutale.action.app.foreground".equals(action)) {
                enterForeground();
            } else if ("com.wellelio.nutale.action.start.service".equals(action)) {
                // A start request can only move the app to the foreground; a false or missing
                // is_active leaves the flag unchanged.
                boolean isActive = intent.getBooleanExtra("is_active", false);
                if (isActive) {
                    enterForeground();
                }
            } else if ("com.wellelio.nutale.action.push.message".equals(action)) {
                String message = intent.getStringExtra("message");
                timber.log.Timber.d("push message:" + message);
                if (!TextUtils.isEmpty(message)) {
                    // A null result or an empty event drops the message; events other than the two
                    // below are ignored.
                    Notice notice = JsonParser.fromJson(message, Notice.class);
                    if (notice != null && !TextUtils.isEmpty(notice.event)) {
                        switch (notice.event) {
                            case "locator_alert":
                                handleNotice(notice);
                                // The new-notification flag is set even when handleNotice drops
                                // the notice because no stored locator was found.
                                PreferenceUtils.setNewNotification(this, true);
                                break;
                            case "position_response":
                                // A notice without a locator makes notice.locator.uuid throw; the
                                // catch stops one malformed push from crashing the service.
                                try {
                                    Intent resultIntent = new Intent();
                                    resultIntent.setAction("com.wellelio.action.request.locator.location");
                                    resultIntent.putExtra("locator_uuid", notice.locator.uuid);
                                    resultIntent.putExtra("position", notice.position);
                                    sendBroadcast(resultIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            } else if ("com.wellelio.nutale.action.logout".equals(action)) {
                // Travel data and the API client's services are cleared before stopSelf. stopSelf
                // ends the service despite START_STICKY, which only covers the service being
                // killed by the system.
                TravelDao.getInstance().deleteAll();
                ApiClient.clearServices();
                terminate();
            }
        }
        return START_STICKY;
    }

    private void terminate() {
        stopSelf();
    }

    private void enterBackground() {
        NutaleApplication.appInBackground = true;
    }

    private void enterForeground() {
        NutaleApplication.appInBackground = false;
    }

    public void showPushDialog(int type, Notice notice) {
        Intent intent = new Intent(this, DialogBoxForPushActivity.class);
        // NEW_TASK is required to start an activity from a Service context. CLEAR_TOP closes any
        // activities above an existing instance of the dialog.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // type is 4 for message notices and 3 for the rest, as set in handleNotice.
        intent.putExtra("type", type);
        intent.putExtra("notice", notice);
        startActivity(intent);
    }

    private void handleNotice(Notice notice) {
        if (notice == null) {
            return;
        }
        // System notices need no locator. They open the URL in a web view if one is given,
        // otherwise the main screen.
        if (notice.type == Notice.TYPE_SYSTEM) {
            Intent intent;
            if (TextUtils.isEmpty(notice.url)) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", notice.url);
            }
            notificationHelper.showNotification(NotificationHelper.newNotificationId(), notice.title, notice.content, -1, intent);
            return;
        }
        // Non-system notices need the locator stored under notice.locatorId; if the database, its
        // DAO or the row is missing, the notice is silently dropped.
        Locator locator = null;
        AppDatabase database = DatabaseHolder.getInstance().getDatabase();
        if (database != null) {
            LocatorDao locatorDao = database.locatorDao();
            if (locatorDao != null) {
                locator = locatorDao.findByUuid(notice.locatorId);
            }
        }
        if (locator == null) {
            return;
        }
        // Attached so the notice carries its device into the dialog.
        notice.locator = locator;
        int type = -1;
        String message;
        switch (notice.type) {
            case Notice.TYPE_MESSAGE:
                message = notice.getRes(this).noticeText;
                type = 4;
                break;
            // An SOS also marks the stored device as not shut down and saves the notice location
            // before the message is built.
            case Notice.TYPE_DEVICE_SOS:
                if (locator.device != null) {
                    locator.device.shutdown = 0;
                    locator.device.position = notice.location;
                    // Saved back so the stored device reflects the SOS; nothing is saved when the
                    // locator has no device.
                    database.locatorDao().insert(locator);
                }
                message = notice.getRes(this).noticeText;
                type = 3;
                break;
            default:
                message = notice.getRes(this).noticeText;
                type = 3;
                break;
        }
        // In background a system notification is shown, otherwise an in-app dialog
        if (NutaleApplication.appInBackground) {
            // An empty message shows nothing while the app is in the background.
            if (!TextUtils.isEmpty(message)) {
                // These three play the alarm sound; every other type gets a plain
                // notification.
                if (notice.type == Notice.TYPE_SHAKE || notice.type == Notice.TYPE_SHIFT || notice.type == Notice.TYPE_ACC_POWEROFF) {
                    notificationHelper.showAlarmNotification(message);
                } else {
                    notificationHelper.showTextNotification(message);
                }
            }
        } else if (type > 0) {
            showPushDialog(type, notice);
        }
    }
}
