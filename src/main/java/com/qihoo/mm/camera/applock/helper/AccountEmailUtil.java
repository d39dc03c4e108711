package com.qihoo.mm.camera.applock.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Account util class.
 */
public class AccountEmailUtil {

    /**
     * Check if has google account, only google account email is acceptable.
     */
    public static boolean hasGoogleAccount(final Context context) {
        return !TextUtils.isEmpty(getGoogleAccountName(context));
    }

    /**
     * Retrieve the google account name.
     */
    public static String getGoogleAccountName(Context context) {
        // Returns "" when there is no com.google account or the lookup throws; otherwise returns
        // the first account's name.
        String result = "";

        try {
            // Retrieve preset google account list.
            final AccountManager accountManager = AccountManager.get(context);
            final Account[] accountList = accountManager.getAccountsByType("com.google");

            // Is useful account list?
            if (null != accountList && accountList.length > 0) {
                result = accountList[0].name;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Mask the email account with *.
     */
    public static String maskEmail(String email) {
        String result = "";

        if (!TextUtils.isEmpty(email)) {
            int indexOf_suffix = email.lastIndexOf("@");
            String suffix = email.substring(indexOf_suffix, email.length());
            result =
                    email.substring(0, 1)
                     + "*******"
                     + suffix;
        }

        return result;
    }
}
