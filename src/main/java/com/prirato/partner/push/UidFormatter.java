/*
 * Turns an account id into the string used for push registration: null or empty becomes "*", and
 * shorter ids are left-padded with '0' to five characters.
 */
package com.prirato.partner.push;

public class UidFormatter {
    private static final int MIN_ACCOUNT_LENGTH = 5;
    private static final char ACCOUNT_PLACEHOLDER_CHAR = '0';

    public static String formatAccount(String account) {
        if (account == null || account.isEmpty()) {
            return "*";
        }

        StringBuilder stringBuilder = new StringBuilder();
        int length = account.length();
        // Appends 5 - length zeros when the id is shorter than five, e.g. "42" becomes "00042";
        // ids of five or more characters pass through unchanged.
        for (int i = 0; i + length < MIN_ACCOUNT_LENGTH; ++i) {
            stringBuilder.append(ACCOUNT_PLACEHOLDER_CHAR);
        }
        return stringBuilder.append(account).toString();
    }
}
