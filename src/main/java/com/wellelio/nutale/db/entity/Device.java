/*
 * Holds a device's state as Gson reads it from snake_case JSON keys: identity, contact mobile,
 * battery, signal, mode, last position, owner, firmware and six per-event alert lists. The class
 * is Serializable, so Java serialization of a Device succeeds only if every non-null nested object
 * it holds is Serializable as well.
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Device implements Serializable {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("name")
    public String name;

    @SerializedName("sn")
    public String sn;

    @SerializedName("avatar_url")
    public String avatar;

    @SerializedName("mobile")
    public Mobile mobile;

    @SerializedName("imei")
    public String imei;

    @SerializedName("acc")
    public int acc;

    @SerializedName("battery_level")
    public int battery;

    @SerializedName("signal_strength")
    public int signal;

    @SerializedName("mode")
    public int mode;

    @SerializedName("sleeping")
    public Sleeping sleeping;

    @SerializedName("online")
    public int online;

    @SerializedName("last_position")
    public Position position;

    @SerializedName("sleep_time")
    public SilenceTime silenceTime;

    @SerializedName("owner")
    public Owner owner;

    @SerializedName("binding")
    public Binding binding;

    /**
     * Each alert list holds Alert entries for one event. Locator's sample data fills alertShake
     * and alertDismantle with all three channel types and the other lists with one.
     */
    @SerializedName("alert_shake")
    public ArrayList<Alert> alertShake;

    @SerializedName("alert_dismantle")
    public ArrayList<Alert> alertDismantle;

    @SerializedName("alert_shift")
    public ArrayList<Alert> alertShift;

    @SerializedName("alert_mode")
    public ArrayList<Alert> alertMode;

    @SerializedName("alert_acc_poweroff")
    public ArrayList<Alert> alertAccPoweroff;

    @SerializedName("alert_low_power")
    public ArrayList<Alert> alertLowPower;

    @SerializedName("track_time")
    public long trackTime;

    @SerializedName("pid")
    public int pid;

    @SerializedName("firmware")
    public Firmware firmware;

    @SerializedName("shutdown")
    public int shutdown;

    /**
     * Does nothing when sleeping is null, so a status set before a Sleeping object exists is
     * dropped.
     */
    public void setSleepingStatus(int status) {
        if (sleeping != null) {
            sleeping.status = status;
        }
    }

    /**
     * Returns 0 when no Sleeping object is present, so a caller sees the same value for "absent"
     * and for a stored status of 0.
     */
    public int getSleepingStatus() {
        return sleeping == null ? 0 : sleeping.status;
    }
}
