/*
 * Icon and texts for one notice, defaulting to the system-message icon and empty strings.
 */
package com.wellelio.nutale.db.entity;

import com.wellelio.nutale.R;

public class NotificationResource {
    public int icon = R.drawable.ic_list_setting_system_message;
    public String title = "";
    public String detail = "";
    public String noticeText = "";

}
