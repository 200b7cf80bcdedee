/*
 * Works out the user's region and country calling code, validates phone numbers typed as a calling
 * code plus a national number, and opens the contacts app to insert a number. Region detection
 * tries the SIM's line number parsed with libphonenumber, then the network country, then the
 * configuration locale. getCountryCallingCode turns that region into a "+code" string. Every
 * validator sends calling code 86 to InputValidator.isMobileNumber and any other code to
 * isNumericCode. saveContact also records the number through PreferenceUtils.setAlarmPhone.
 */
package com.wellelio.nutale.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.wellelio.nutale.R;

import java.util.ArrayList;

public class PhoneUtils {

    public static String getPhoneRegion(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager telephonyManager = null;
        // Telephony is consulted only when READ_PHONE_STATE is granted; otherwise the region comes
        // from the network country or the locale, never from telephony.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        String phoneNumber = null;
        if (telephonyManager != null) {
            phoneNumber = telephonyManager.getLine1Number();
            // Empty or all-zero line numbers such as "0000" are treated as absent.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.matches("^0*$")) {
                phoneNumber = null;
            }
        }
        String regionCode = null;
        if (phoneNumber != null) {
            // Parsing uses no default region, so only numbers in international "+" form can yield
            // a region; others leave it null and fall through to the network country.
            regionCode = getRegionCodeForNumber(phoneNumber);
        }

        if (regionCode == null) {
            if (telephonyManager != null) {
                regionCode = telephonyManager.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = context.getResources().getConfiguration().locale.getCountry();
            }
        }

        // Returns an upper-cased ISO region; for example, a network country of "cn" becomes "CN".
        return regionCode != null ? regionCode.toUpperCase() : null;
    }

    /**
     * 解析电话号码并返回其地区代码，解析失败时返回 null
     */
    public static String getRegionCodeForNumber(String phoneNumber) {
        String regionCode = null;
        if (phoneNumber != null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // A number that can't be parsed throws NumberParseException, which is swallowed,
                // so the method returns null.
                Phonenumber.PhoneNumber pNumber = phoneUtil.parse(phoneNumber, null);
                String result = phoneUtil.getRegionCodeForNumber(pNumber);
                if (result != null) {
                    regionCode = result;
                }
            } catch (NumberParseException e) {
            }
        }

        return regionCode;
    }

    public static boolean isValidPhoneNumber(TextView countryTextView, EditText inputEditText) {
        boolean valid = false;
        
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			String region = countryTextView.getText().toString().trim();
			String inputNumber = inputEditText.getText().toString().trim();
			// With "+86" in the country view and "13800138000" typed, the joined "+8613800138000"
			// parses to calling code 86 and national number 13800138000.
			String fullPhoneNumber = region + inputNumber;
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(fullPhoneNumber, null);
			// The typed number must equal the national number written in decimal, so any extra
			// characters fail the check.
			if (phoneNumber != null && inputNumber.equals("" + phoneNumber.getNationalNumber())) {
				// For example, calling code 44 with national number 7700900123 goes to
				// isNumericCode and passes as 10 digits.
				switch (phoneNumber.getCountryCode()) {
                case 86: // China
                    valid = InputValidator.isMobileNumber("" + phoneNumber.getNationalNumber());
                    break;
                default:
                    valid = InputValidator.isNumericCode("" + phoneNumber.getNationalNumber());
                    break;
                }
			}
		} catch (NumberParseException e) {
            e.printStackTrace();
		} catch (NullPointerException e) {
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * 通过国家/地区码文本框及手机号文本框验证号码是否合法
     * @param countryText 国家/地区码文本框
     * @param inputText 手机号文本框
     * @return true 号码合法，否则为 false
     */
    public static boolean isValidPhoneWithCountryView(TextView countryText, EditText inputText) {
        String region;
        String input;
        boolean valid = false;
        if (countryText != null && inputText != null) {
            region = countryText.getText().toString().trim();
            input = inputText.getText().toString().trim();
            // The country text must be digits once '+' is removed, else the number is not valid.
            if (!stripPlusSign(region).matches("\\d+")) {
                return false;
            }
            // A digit string too large for an int, such as "99999999999", throws
            // NumberFormatException here.
            switch (Integer.valueOf(stripPlusSign(region))) {
                case 86:
                    valid = InputValidator.isMobileNumber(input);
                    break;
                default:
                    valid = InputValidator.isNumericCode(input);
                    break;
            }
        }
        return valid;
    }

    /**
     * 检查手机号是否合法
     * @param phoneCode 手机国家/地区码
     * @param phone 手机号
     * @return true 表示合法，false 表示不合法
     */
    public static boolean isValidPhoneWithCode(String phoneCode, String phone) {
        boolean valid = false;
        if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone)) {
            // phoneCode must be digits once '+' is removed; anything else, or a value too large
            // for an int, throws NumberFormatException.
            switch (Integer.valueOf(PhoneUtils.stripPlusSign(phoneCode))) {
                case 86:
                    valid = InputValidator.isMobileNumber(phone);
                    break;
                default:
                    valid = InputValidator.isNumericCode(phone);
                    break;
            }
        }
        return valid;
    }

    /**
     * 通过地区代码或手机卡商给出的电话区号获取手机号国家/区域码，缺省返回空白文本
     * @param context 上下文
     * @return 国家/区域码前面包含加号
     */
    public static String getCountryCallingCode(Context context) {
        String region = getPhoneRegion(context);
        if (TextUtils.isEmpty(region)) {
            // An empty region occurs for a null context, where LocaleUtils falls back to the
            // default locale's country.
            region = LocaleUtils.getCountryCode(context);
        }

        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        // Unknown regions map to 0 and give an empty string; "CN" gives "+86".
        return code > 0 ? "+" + code : "";
    }

    /**
     * 去掉国家/区域码文本中的加号并返回，如果为空，则返回空白文本
     * @param replacedText 国家/区域码文本
     * @return 国家/区域码文本，不带加号。
     */
    public static String stripPlusSign(String replacedText) {
        // Every '+' is removed, so "++86" becomes "86".
        return TextUtils.isEmpty(replacedText) ? "" : replacedText.replaceAll("\\+", "");
    }

    public static void saveContact(Context context, String name, String phone) {
        if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            return;
        }

        Intent contact = new Intent(Intent.ACTION_INSERT);
        // The raw-contact directory type opens the system's contact insert screen, prefilled with
        // the name.
        contact.setType("vnd.android.cursor.dir/raw_contact");
        contact.putExtra(ContactsContract.Intents.Insert.NAME, name);
        ArrayList<ContentValues> data = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, context.getString(R.string.app_name));
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, context.getString(R.string.text_save_phone_account_type));
        // The first data row names the raw contact's account from string resources; the second row
        // carries the phone number.
        data.add(values);

        // Phone
        values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        data.add(values);

        contact.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        context.startActivity(contact);
        // The alarm phone is stored as soon as the insert screen is launched, whether or not the
        // user saves the contact.
        PreferenceUtils.setAlarmPhone(context, phone);
    }

}
