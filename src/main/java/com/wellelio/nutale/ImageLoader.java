/*
 * Loads images into an ImageView with Picasso, using a drawable resource as the placeholder, as
 * the error image and as the image when no URL is given. Thumbnail loads crop to a square whose
 * side is a dp width converted to pixels. The menu and list helpers only fix which drawable is
 * used.
 */
package com.wellelio.nutale;

import android.text.TextUtils;
import android.widget.ImageView;

import com.wellelio.nutale.util.DisplayUtil;
import com.squareup.picasso.Picasso;

public class ImageLoader {
	public static void loadImage(ImageView imageView, String url, int resId) {
		if (imageView != null) {
			// A zero resId means there is no fallback image, so nothing is loaded even when a URL
			// is given.
			if (resId != 0) {
				if (TextUtils.isEmpty(url)) {
					imageView.setImageResource(resId);
				} else {
					// Paths without a scheme are local files
					if (!url.contains("http")) {
						url = "file://" + url;
					}
					Picasso.with(imageView.getContext())
						.load(url)
						.placeholder(resId)
						.error(resId)
						.into(imageView);
				}
			}
		}
	}

	public static void loadImageResized(ImageView imageView, String url, int resId, int widthDp) {
		if (imageView != null) {
			if (resId != 0) {
				if (TextUtils.isEmpty(url)) {
					imageView.setImageResource(resId);
				} else {
					if (!url.contains("http")) {
						url = "file://" + url;
					}
					// The same pixel value is used for both sides, so resize plus centerCrop
					// always yields a square image.
					int pixels = DisplayUtil.dp2px(imageView.getContext(), widthDp);
					Picasso.with(imageView.getContext())
						.load(url)
						.placeholder(resId)
						.error(resId)
						.resize(pixels, pixels)
						.centerCrop()
						.into(imageView);
				}
			}
		}
	}

	public static void loadThumbnail(ImageView imageView, String url, int resId) {
		loadImageResized(imageView, url, resId, 80);
	}

	public static void loadMenuImage(ImageView imageView, String url) {
		loadThumbnail(imageView, url, R.drawable.img_menu);
	}

	public static void loadListImage(ImageView imageView, String url) {
		loadThumbnail(imageView, url, R.drawable.img_list_favicon);
	}
}
