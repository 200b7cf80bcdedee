/*
 * Represents a locator as read through Gson: its uuid and id, the Device it wraps, an alias, the
 * owning user, safe regions and alarm phones. Most accessors read through to device. When device
 * is null, getters fall back to an empty string, null, 0 or false, and setters skip the write.
 * equals and hashCode both depend on the uuid alone. The getTest methods fill this same instance
 * with sample values and return it.
 */
package com.wellelio.nutale.db.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Locator  implements Serializable {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("id")
    public int id;

    @SerializedName("device")
    public Device device;

    @SerializedName("alias")
    public String alias;// 位置器设置名字

    @SerializedName("user")
    public Friend owner;

    /**
     * Initialized to empty lists, so a Locator created with new starts with no null lists.
     */
    @SerializedName("safe_regions")
    public ArrayList<SafeRegion> safeRegions = new ArrayList<>();

    @SerializedName("alarm_telephone")
    public ArrayList<Mobile> alarmPhone = new ArrayList<>();

    /**
     * transient keeps this selection flag out of Java serialization, and Gson skips transient
     * fields by default.
     */
    public transient boolean isSelected;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Locator)) {
            return false;
        }

        Locator compare = (Locator) obj;
        // Only uuid is compared, so two Locators with different devices or aliases are equal when
        // their uuids match, consistent with hashCode.
        return this.uuid.equals(compare.uuid);
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }

    /**
     * Prefers a non-empty alias over the device name. For example, alias "" and device name "test"
     * give "test". Without a device it returns "" even if an alias is set.
     */
    public String getName() {
        if (device == null)
            return "";
        return !TextUtils.isEmpty(alias) ? alias : device.name;
    }

    public String getAvatar() {
        return device == null ? "" : device.avatar;
    }

    /**
     * Returns null rather than "" when there is no device, unlike getName and getAvatar.
     */
    public Mobile getMobile() {
        return device == null ? null : device.mobile;
    }

    public String getIMEI() {
        return device == null ? null : device.imei;
    }

    /**
     * Returns "" when either the device or its binding is missing.
     */
    public String getBindingUrl() {
        return device == null || device.binding == null ? "" : device.binding.url;
    }

    /**
     * True only when silenceOpen is exactly 1. Any other value, or a missing device or
     * silenceTime, counts as off.
     */
    public boolean isSleepMode() {
        return device != null && device.silenceTime != null && device.silenceTime.silenceOpen == 1;
    }

    public boolean isValidMobile() {
        return device != null && device.mobile != null && !TextUtils.isEmpty(device.mobile.phoneNumber);
    }

    /**
     * Requires the owner to have at least one mobile; an owner with an empty list does not count.
     */
    public boolean isValidOwner() {
        return device != null && device.owner != null && device.owner.mobiles != null && !device.owner.mobiles.isEmpty();
    }

    public boolean isValidFirmware() {
        return device != null && device.firmware != null && !TextUtils.isEmpty(device.firmware.version);
    }

    public String getFirmware() {
        return device == null || device.firmware == null ? "" : device.firmware.version;
    }

    public Position getPosition() {
        return device == null ? null : device.position;
    }

    /**
     * A null position is ignored, so the last position can never be cleared through this setter.
     */
    public void setPosition(Position position) {
        if (device != null && position != null)
            device.position = position;
    }

    public int getOnline() {
        return device == null ? 0 : device.online;
    }

    public void setOnline(int online) {
        if (device != null)
            device.online = online;
    }

    public int getMode() {
        return device == null ? 0 : device.mode;
    }

    public void setMode(int mode) {
        if (device != null)
            device.mode = mode;
    }

    /**
     * Accepts exactly six pid values. The base sample data uses pid 7, which returns false, and
     * getTest5 switches to 34, which returns true.
     */
    public boolean isG1() {
        return device != null && (device.pid == 34 || device.pid == 102 || device.pid == 103
                || device.pid == 104 || device.pid == 105 || device.pid == 107);
    }

    // 填充并返回当前对象本身
    private Locator getTest() {
        // The assignment aliases this, so every call overwrites the receiver's uuid and replaces
        // its device with a new Device.
        Locator locator = this;
        locator.uuid = "uuid";
        locator.device = new Device();

        locator.device.pid = 7;
        locator.device.name = "test";
        locator.device.avatar = "http://img.example/2016-07-11_37d815dd-c2b4-4bd1-8b9f-8cc26d2a5574.png";
        locator.device.mobile = new Mobile("86", "13800138000");
        locator.device.imei = "imei";
        locator.device.acc = 1;
        locator.device.battery = 100;
        locator.device.signal = 100;

        locator.device.mode = 1;
        locator.device.online = 1;

        locator.device.position = new Position(1489571349, 39.947740, 116.418549);

        locator.device.owner = new Owner();
        locator.device.owner.name = "ownerTest";
        locator.device.owner.mobiles = new ArrayList<>();
        locator.device.owner.mobiles.add(new Mobile("86", "13700138000"));
        locator.device.owner.mobiles.add(new Mobile("86", "13800138000"));
        locator.device.owner.mobiles.add(new Mobile("86", "13900138000"));

        SilenceTime silenceTime = new SilenceTime();
        silenceTime.silenceOpen = 1;
        locator.device.silenceTime = silenceTime;

        locator.device.binding = new Binding();
        locator.device.binding.url = "url";

        // The same three Alert instances are added to both alertShake and alertDismantle, so
        // changing one's status changes it in both lists.
        Alert alertApp = new Alert(Alert.TYPE_APP, 1);
        Alert alertSms = new Alert(Alert.TYPE_SMS, 1);
        Alert alertCall = new Alert(Alert.TYPE_PHONE, 1);

        locator.device.alertShake = new ArrayList<>();
        locator.device.alertShake.add(alertApp);
        locator.device.alertShake.add(alertSms);
        locator.device.alertShake.add(alertCall);

        locator.device.alertDismantle = new ArrayList<>();
        locator.device.alertDismantle.add(alertApp);
        locator.device.alertDismantle.add(alertSms);
        locator.device.alertDismantle.add(alertCall);

        locator.device.alertShift = new ArrayList<>();
        locator.device.alertShift.add(alertApp);

        locator.device.alertMode = new ArrayList<>();
        locator.device.alertMode.add(alertApp);

        locator.device.alertAccPoweroff = new ArrayList<>();
        locator.device.alertAccPoweroff.add(alertApp);

        locator.device.alertLowPower = new ArrayList<>();
        locator.device.alertLowPower.add(alertApp);

        return locator;
    }

    /**
     * Each getTestN starts from getTest and overrides a few fields. Calling two of them on one
     * Locator leaves only the last call's values.
     */
    public Locator getTest1() {
        Locator test = getTest();
        test.uuid = "uuid1";
        test.device.name = "test-normal";
        return test;
    }

    public Locator getTest2() {
        Locator test = getTest();
        test.uuid = "uuid2";
        test.device.name = "test-lowPower";
        test.device.acc = 2;
        // Lowers battery from the base 100 to 19 and signal from 100 to 49, with acc 2.
        test.device.battery = 19;
        test.device.signal = 49;
        return test;
    }

    public Locator getTest3() {
        Locator test = getTest();
        test.uuid = "uuid3";
        test.device.name = "test-track";
        test.device.acc = 2;
        test.device.battery = 60;
        test.device.signal = 100;
        test.device.mode = 3;
        test.device.trackTime = 0;
        return test;
    }

    public Locator getTest4() {
        Locator test = getTest();
        test.uuid = "uuid4";
        test.device.name = "test-sleep";
        test.device.acc = 1;
        test.device.battery = 60;
        test.device.signal = 100;
        // Sets mode 4 where getTest3 uses 3, and keeps acc at 1.
        test.device.mode = 4;
        test.device.trackTime = 0;
        return test;
    }

    public Locator getTest5() {
        Locator test = getTest();
        test.uuid = "uuid5";
        test.device.name = "test-g1";
        // pid 34 is in isG1's list, so this sample reports true there.
        test.device.pid = 34;
        return test;
    }
}
