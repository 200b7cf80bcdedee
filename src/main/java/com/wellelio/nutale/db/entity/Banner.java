/*
 * Gson-mapped banner: a title, an image URL read from "image", and a link read from "url".
 */
package com.wellelio.nutale.db.entity;

import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("title")
    public String title;

    @SerializedName("image")
    public String picUrl;

    @SerializedName("url")
    public String link;

}
