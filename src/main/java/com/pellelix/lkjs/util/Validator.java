/*
 * Static yes/no checks on phone numbers, passwords and six-digit codes, each returning true only
 * when the input fits.
 */
package com.pellelix.lkjs.util;

import android.text.TextUtils;

public class Validator {
    /**
     * Check phone number validate
     * @param phoneNumber
     * @return true if validate succeed, otherwise false
     */
    public static boolean phoneValidate(String phoneNumber) {
        // The pattern is a 1, then 3, 5 or 8, then nine more digits, and matches() must cover the
        // whole string: 13812345678 passes, while 12812345678 fails.
        String telRegex = "[1][358]\\d{9}";
        if (TextUtils.isEmpty(phoneNumber)) return false;
        else return phoneNumber.matches(telRegex);
    }

    public static boolean passwordValidate(String password) {
        if (password.length() < 6 || password.length() > 12)
            return false;
        else
            return true;
    }

    public static boolean codeValidate(String code) {
        if (code.length() != 6) return false;
        String reg = "\\d{6}";
        return code.matches(reg);
    }
}
