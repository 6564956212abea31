/*
 * Looks up a process's name by reading its command line from the proc filesystem, returning null
 * when that fails.
 */
package com.prirato.partner.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AppUtil {

    /**
     * get app name from process Id
     *
     * @param pid a process id
     * @return String
     */

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content, or null for an empty file.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim strips the trailing NUL bytes as well as whitespace, since it removes every
                // character at or below a space.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached after any failure to open or read the file, for example when the process no
        // longer exists.
        return null;
    }
}
