/*
 * Builds partial locator-update bodies: each factory copies one group of settings from a Locator
 * and leaves every other field null. With Gson's default settings, null fields are left out of the
 * JSON. Each request therefore carries only the group being changed. Every factory throws
 * NullPointerException on a null locator, and all but the name and safe-region factories also need
 * locator.device.
 */
package com.wellelio.nutale.rxApi.model;

import android.text.TextUtils;

import com.wellelio.nutale.db.entity.Alert;
import com.wellelio.nutale.db.entity.Device;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.Owner;
import com.wellelio.nutale.db.entity.SafeRegion;
import com.wellelio.nutale.db.entity.SilenceTime;

import java.util.ArrayList;

public class ModifyLocatorRequestBody {
    /**
     * Field names, including the snake-case ones, are the JSON keys sent to the server.
     */
    private String alias;
    private Mobile mobile;
    private String mode;
    private String track_time;
    private Owner owner;
    private SilenceTime sleep_time;
    private ArrayList<SafeRegion> safe_regions;
    private ArrayList<Alert> alert_shake;
    private ArrayList<Alert> alert_dismantle;
    private ArrayList<Alert> alert_shift;
    private ArrayList<Alert> alert_mode;
    private ArrayList<Alert> alert_acc_poweroff;
    private ArrayList<Alert> alert_low_power;

    /**
     * Empty strings are treated like null for alias, mode and track_time, so those keys are
     * omitted too. Non-null lists are kept even when empty and go out as [].
     */
    private ModifyLocatorRequestBody(String alias, Mobile mobile,
                                     String mode, String track_time, Owner owner, SilenceTime silenceTime,
                                     ArrayList<SafeRegion> safeRegions, ArrayList<Alert> alert_shake,
                                     ArrayList<Alert> alert_dismantle, ArrayList<Alert> alert_shift,
                                     ArrayList<Alert> alert_mode, ArrayList<Alert> alert_acc_poweroff,
                                     ArrayList<Alert> alert_low_power) {
        if (!TextUtils.isEmpty(alias)) this.alias = alias;
        if (mobile != null) this.mobile = mobile;
        if (!TextUtils.isEmpty(mode)) this.mode = mode;
        if (!TextUtils.isEmpty(track_time)) this.track_time = track_time;
        if (owner != null) this.owner = owner;
        if (silenceTime != null) {
            this.sleep_time = silenceTime;
        }
        if (safeRegions != null) {
            this.safe_regions = safeRegions;
        }

        if (alert_shake != null) {
            this.alert_shake = alert_shake;
        }

        if (alert_dismantle != null) {
            this.alert_dismantle = alert_dismantle;
        }

        if (alert_shift != null) {
            this.alert_shift = alert_shift;
        }

        if (alert_mode != null) {
            this.alert_mode = alert_mode;
        }

        if (alert_acc_poweroff != null) {
            this.alert_acc_poweroff = alert_acc_poweroff;
        }

        if (alert_low_power != null) {
            this.alert_low_power = alert_low_power;
        }
    }

    /**
     * If the alias is empty, the resulting body has no fields at all.
     */
    public static ModifyLocatorRequestBody createNameRequestBody(Locator locator) {
        if (locator == null) {
            throw new NullPointerException();
        }
        return new ModifyLocatorRequestBody(locator.alias, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Sends the alias together with the device's mobile, so both keys travel in one request.
     */
    public static ModifyLocatorRequestBody createMobileRequestBody(Locator locator) {
        if (locator == null || locator.device == null) {
            throw new NullPointerException();
        }
        return new ModifyLocatorRequestBody(locator.alias, locator.device.mobile, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * The device mode is turned into text with String.valueOf before it is stored.
     */
    public static ModifyLocatorRequestBody createModeRequestBody(Locator locator) {
        if (locator == null || locator.device == null) {
            throw new NullPointerException();
        }
        return new ModifyLocatorRequestBody(null, null,
                String.valueOf(locator.device.mode),null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * The track time is also sent as text produced by String.valueOf.
     */
    public static ModifyLocatorRequestBody createTrackTimeRequestBody(Locator locator) {
        if (locator == null || locator.device == null) {
            throw new NullPointerException();
        }
        return new ModifyLocatorRequestBody(null, null,
                null, String.valueOf(locator.device.trackTime), null, null, null, null, null, null, null, null, null);
    }

    public static ModifyLocatorRequestBody createOwnerRequestBody(Locator locator) {
        if (locator == null || locator.device == null) {
            throw new NullPointerException();
        }
        return new ModifyLocatorRequestBody(null, null,
                null, null, locator.device.owner, null, null, null, null, null, null, null, null);
    }

    /**
     * The device's silenceTime goes out under the sleep_time key.
     */
    public static ModifyLocatorRequestBody createSleepRequestBody(Locator locator) {
        if (locator == null || locator.device == null) {
            throw new NullPointerException();
        }
        Device device = locator.device;
        return new ModifyLocatorRequestBody(null, null,
                null, null, null, device.silenceTime, null, null, null, null, null, null, null);
    }

    /**
     * Safe regions are read from the locator itself, so a null device is accepted here.
     */
    public static ModifyLocatorRequestBody createSafeRegionRequestBody(Locator locator) {
        if (locator == null) {
            throw new NullPointerException();
        }
        return new ModifyLocatorRequestBody(null, null,
                null, null, null, null, locator.safeRegions, null, null, null, null, null, null);
    }

    /**
     * Carries all six alert lists at once; any list that is null on the device is omitted from the
     * body.
     */
    public static ModifyLocatorRequestBody createAlertRequestBody(Locator locator) {
        if (locator == null || locator.device == null) {
            throw new NullPointerException();
        }
        Device device = locator.device;
        return new ModifyLocatorRequestBody(null, null,
                null, null, null, null, null, device.alertShake, device.alertDismantle,
                device.alertShift, device.alertMode, device.alertAccPoweroff, device.alertLowPower);
    }
}
