/*
 * Holds one notice about a locator, as Gson maps it from JSON, and turns it into display text. The
 * integer type drives everything: getRes switches on it to pick an icon and build the localized
 * title, detail and notice text, most of which insert the locator's name and some the content or
 * creation time. isNeedMerge reports whether the type falls in a fixed subset. getRes reads type,
 * locator, content and createTime, so those should be filled before it is called. getTest
 * overwrites this same instance with sample values and returns it.
 */
package com.wellelio.nutale.db.entity;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.wellelio.nutale.R;
import com.wellelio.nutale.util.DateUtils;

import java.io.Serializable;

public class Notice implements Serializable {

    /**
     * Type codes matched by getRes and isNeedMerge; any code outside 1 to 19 falls through the
     * switch and gets the default resource.
     */
    public static final int TYPE_SHAKE = 1;
    public static final int TYPE_DISMANTLE = 2;
    public static final int TYPE_SHIFT = 3;
    public static final int TYPE_ACC_POWEROFF = 4;
    public static final int TYPE_BATTERY_LOWER = 5;
    public static final int TYPE_MODE_CHANGE_ACC_OPEN = 6;
    public static final int TYPE_MESSAGE = 7;
    public static final int TYPE_SYSTEM = 8;
    public static final int TYPE_MODE_CHANGE_ACC_CLOSE = 9;
    public static final int TYPE_SIM_CHANGE = 10;
    public static final int TYPE_ENTER_REGION = 11;
    public static final int TYPE_LEAVE_REGION = 12;
    public static final int TYPE_DEVICE_ONLINE = 13;
    public static final int TYPE_DEVICE_OFFLINE = 14;
    public static final int TYPE_DEVICE_SOS = 15;
    public static final int TYPE_DEVICE_SLEPT = 16;
    public static final int TYPE_DEVICE_SHUTDOWN = 17;
    public static final int TYPE_MODE_CHANGE_TRAVEL = 18;
    public static final int TYPE_MODE_CHANGE_ANTI = 19;

    /**
     * Status values; nothing in this class checks status against them, and getTest stores whatever
     * status it is given.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READED = 1;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("type")
    public int type;

    @SerializedName("status")
    public int status;

    /**
     * locatorId is the raw locator_uuid, while locator is the nested object whose getName() getRes
     * inserts into most texts; nothing here keeps the two in step.
     */
    @SerializedName("locator_uuid")
    public String locatorId;

    @SerializedName("locator")
    public Locator locator;

    @SerializedName("position")
    public Position position;

    /**
     * Both position and location hold a Position; getTest fills only location and leaves position
     * null.
     */
    @SerializedName("location")
    public Position location;

    @SerializedName("url")
    public String url;

    /**
     * getTest sets this in whole seconds (currentTimeMillis / 1000); getRes formats it only for
     * TYPE_SHAKE.
     */
    @SerializedName("create_time")
    public long createTime;

    @SerializedName("update_time")
    public long updateTime;

    @SerializedName("time")
    public long time;

    @SerializedName("event")
    public String event;

    /**
     * Accepts 1 to 6 plus 9 and skips 7 and 8: type 5 gives true, 7 gives false, 9 gives true, and
     * 0 or 10 gives false.
     */
    public boolean isNeedMerge() {
        return (type >= TYPE_SHAKE && type <=TYPE_MODE_CHANGE_ACC_OPEN) || type == TYPE_MODE_CHANGE_ACC_CLOSE;
    }

    /**
     * Builds the icon and texts for this notice. An unmatched type returns the
     * NotificationResource defaults. Any exception inside the switch, such as one from a null
     * locator, is printed, and fields already set are kept, so the result is never null.
     */
    public NotificationResource getRes(Context context){

        // Starting from the defaults means type 20, for example, returns the system-message icon
        // with title, detail and noticeText all "".
        NotificationResource needRes = new NotificationResource();
        try {
            switch (type){
                case TYPE_SHAKE:
                    needRes.icon = R.drawable.ic_list_setting_shake;
                    needRes.title = context.getString(R.string.setting_list_name_shake);
                    needRes.detail = context.getString(R.string.setting_list_name_shake);
                    // Each case sets icon, title and detail before reading locator. So with a null
                    // locator a TYPE_SHAKE notice keeps those three, and noticeText stays "".
                    needRes.noticeText = context.getString(R.string.alert_shake,
                            locator.getName(), DateUtils.formatHourMinute(createTime));
                    break;
                case TYPE_DISMANTLE:
                    needRes.icon = R.drawable.ic_list_setting_dismantle;
                    needRes.title = context.getString(R.string.setting_list_name_dismantle);
                    needRes.detail = context.getString(R.string.setting_list_name_dismantle);
                    needRes.noticeText = context.getString(R.string.alert_dismantle,
                            locator.getName());
                    break;
                case TYPE_SHIFT:
                    needRes.icon = R.drawable.ic_list_setting_displacement;
                    needRes.title = context.getString(R.string.setting_list_name_shift);
                    needRes.detail = context.getString(R.string.setting_list_name_shift);
                    needRes.noticeText = context.getString(R.string.alert_shift,
                            locator.getName());
                    break;
                case TYPE_ACC_POWEROFF:
                    needRes.icon = R.drawable.ic_list_setting_power;
                    needRes.title = context.getString(R.string.notification_type_name_power_off);
                    needRes.detail = context.getString(R.string.notification_type_name_power_off);
                    needRes.noticeText = context.getString(R.string.alert_power_off,
                            locator.getName());
                    break;
                case TYPE_BATTERY_LOWER:
                    needRes.icon = R.drawable.ic_list_setting_power_low;
                    needRes.title = context.getString(R.string.notification_type_name_power_low_title);
                    // content fills the argument of detail here, while the notice text takes the
                    // locator name first and then content.
                    needRes.detail = context.getString(R.string.notification_type_name_power_low, content);
                    needRes.noticeText = context.getString(R.string.alert_power_low, locator.getName(), content);
                    break;
                case TYPE_MODE_CHANGE_ACC_OPEN:
                    needRes.icon = R.drawable.ic_list_setting_mode_open;
                    needRes.title = context.getString(R.string.notification_type_name_mode_acc_open);
                    needRes.detail = context.getString(R.string.notification_type_name_mode_acc_open);
                    needRes.noticeText = context.getString(R.string.alert_mode_acc_open,
                            locator.getName());
                    break;
                case TYPE_MESSAGE:
                    //短信
                    needRes.icon = R.drawable.ic_list_setting_message;
                    needRes.title = context.getString(R.string.notification_type_name_sms);
                    needRes.detail = context.getString(R.string.notification_type_name_sms);
                    // content is used verbatim with no locator name, so this case never reads
                    // locator; a null content leaves noticeText null.
                    needRes.noticeText = content;
                    break;
                case TYPE_SYSTEM:
                    needRes.icon = R.drawable.ic_list_setting_system_message;
                    needRes.title = context.getString(R.string.notification_type_name_system);
                    needRes.detail = context.getString(R.string.notification_type_name_system);
                    // No noticeText is assigned, so it keeps the empty default.
                    break;
                case TYPE_MODE_CHANGE_ACC_CLOSE:
                    needRes.icon = R.drawable.ic_list_setting_mode_close;
                    needRes.title = context.getString(R.string.notification_type_name_mode_acc_close);
                    needRes.detail = context.getString(R.string.notification_type_name_mode_acc_close);
                    needRes.noticeText = context.getString(R.string.alert_mode_acc_close,
                            locator.getName());
                    break;
                case TYPE_SIM_CHANGE:
                    needRes.icon = R.drawable.ic_list_setting_sim;
                    needRes.title = context.getString(R.string.notification_type_name_sim_change);
                    // detail and noticeText come from the same format, with the locator name first
                    // and then content.
                    needRes.detail = context.getString(R.string.msg_sim_change, locator.getName(), content);
                    needRes.noticeText = context.getString(R.string.msg_sim_change, locator.getName(), content);
                    break;
                // The enter-region and leave-region cases share the location icon and differ only
                // in their strings; both format the locator name and then content.
                case TYPE_ENTER_REGION:
                    needRes.icon = R.drawable.ic_list_setting_location;
                    needRes.title = context.getString(R.string.notification_type_name_enter_region);
                    needRes.detail = context.getString(R.string.notification_type_name_enter_region_desc, locator.getName(), content);
                    needRes.noticeText = context.getString(R.string.notification_type_name_enter_region_desc,
                            locator.getName(), content);
                    break;
                case TYPE_LEAVE_REGION:
                    needRes.icon = R.drawable.ic_list_setting_location;
                    needRes.title = context.getString(R.string.notification_type_name_leave_region);
                    needRes.detail = context.getString(R.string.notification_type_name_leave_region_desc, locator.getName(), content);
                    needRes.noticeText = context.getString(R.string.notification_type_name_leave_region_desc,
                            locator.getName(), content);
                    break;
                case TYPE_DEVICE_ONLINE:
                    needRes.icon = R.drawable.ic_list_setting_system_message;
                    needRes.title = context.getString(R.string.notification_type_name_online);
                    needRes.detail = context.getString(R.string.notification_type_name_online);
                    // Built by concatenation instead of a format string: a locator named Car gives
                    // "Car" in quotes followed by the localized online text.
                    needRes.noticeText = "\"" + locator.getName() + "\"" + context.getString(R.string.notification_type_name_online);
                    break;
                case TYPE_DEVICE_OFFLINE:
                    needRes.icon = R.drawable.ic_list_setting_system_message;
                    needRes.title = context.getString(R.string.notification_type_name_offline);
                    needRes.detail = context.getString(R.string.notification_type_name_offline);
                    needRes.noticeText = "\"" + locator.getName() + "\"" + context.getString(R.string.notification_type_name_offline);
                    break;
                case TYPE_DEVICE_SOS:
                    needRes.icon = R.drawable.ic_list_setting_sos;
                    needRes.title = context.getString(R.string.notification_type_name_sos);
                    needRes.detail = context.getString(R.string.notification_type_name_sos_desc, locator.getName());
                    needRes.noticeText = context.getString(R.string.notification_type_name_sos_desc,
                            locator.getName());
                    break;
                case TYPE_DEVICE_SLEPT:
                    needRes.icon = R.drawable.ic_list_setting_dormancy;
                    needRes.title = context.getString(R.string.notification_type_name_slept);
                    // Slept texts take no arguments, so this case never reads locator and works
                    // without one.
                    needRes.detail = context.getString(R.string.notification_type_name_slept_desc);
                    needRes.noticeText = context.getString(R.string.notification_type_name_slept_desc);
                    break;
                case TYPE_DEVICE_SHUTDOWN:
                    needRes.icon = R.drawable.ic_list_setting_close;
                    needRes.title = context.getString(R.string.notification_type_name_shutdown);
                    needRes.detail = context.getString(R.string.notification_type_name_shutdown_desc, locator.getName());
                    needRes.noticeText = context.getString(R.string.notification_type_name_shutdown_desc,
                            locator.getName());
                    break;
                case TYPE_MODE_CHANGE_TRAVEL:
                    needRes.icon = R.drawable.ic_list_setting_mode_travel;
                    needRes.title = context.getString(R.string.notification_type_name_mode_travel);
                    needRes.detail = context.getString(R.string.notification_type_name_mode_travel);
                    // Travel and anti modes both fill the alert format with just the locator name.
                    needRes.noticeText = context.getString(R.string.alert_mode_travel, locator.getName());
                    break;
                case TYPE_MODE_CHANGE_ANTI:
                    needRes.icon = R.drawable.ic_list_setting_mode_anti;
                    needRes.title = context.getString(R.string.notification_type_name_mode_anti);
                    needRes.detail = context.getString(R.string.notification_type_name_mode_anti);
                    needRes.noticeText = context.getString(R.string.alert_mode_anti, locator.getName());
                    break;
            }
        }catch (Exception e){
            // The exception is only printed; the partly filled resource is still returned below.
            e.printStackTrace();
        }

        return needRes;
    }


    /**
     * Mutates this instance rather than creating a new one. uuid becomes the type as text (type 3
     * gives "3"), and updateTime copies createTime so both are equal.
     */
    public Notice getTest(int type, int status, String locatorId){
        this.uuid = ""+type;
        this.type = type;
        this.status = status;
        this.createTime = System.currentTimeMillis()/1000;
        this.updateTime = createTime;
        this.locatorId = locatorId;
        // Position's constructor takes latitude before longitude, so 39.94774 is stored as
        // latitude.
        location = new Position(createTime, 39.94774, 116.418549);
        title = "title";
        content = "content";
        url = "url";
        return this;
    }
}
