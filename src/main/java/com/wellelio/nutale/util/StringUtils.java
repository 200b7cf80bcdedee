/*
 * Measures a string's weighted length: each code point from 0 to 255 counts one and any other
 * counts two, so "ab中" measures 4. The result is logged through Timber.
 */
package com.wellelio.nutale.util;

import android.text.TextUtils;

public class StringUtils {

    public static int measureWeightedLength(String text) {
        int length = 0;
        if (!TextUtils.isEmpty(text)) {
            // Stepping by code point makes a surrogate-pair character count 2, not 4.
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                int c = Character.codePointAt(text, i);
                if (c >= 0 && c <= 255) {
                    ++length;
                } else {
                    length += 2;
                }
            }

            timber.log.Timber.d("计算混合字符串长度＝" + length);
        }

        return length;
    }
}
