/*
 * Regex checks on user input: an 11-digit number starting with 1, 6 to 12 digits, or 6 to 16 ASCII
 * letters and digits. Each pattern is compiled on every call.
 */
package com.wellelio.nutale.util;

import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isMobileNumber(String input) {
        return Pattern.compile("^(1)\\d{10}$").matcher(input).matches();
    }

    public static boolean isNumericCode(String input) {
        return Pattern.compile("^[0-9]{6,12}$").matcher(input).matches();
    }

    public static boolean isAlphanumeric(String input) {
        return Pattern.compile("^[A-Za-z0-9]{6,16}$").matcher(input).matches();
    }

}
