/*
 * Logs an exception under the tag Forum; a null message is printed as the text null.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {

    public static void log(Exception ex) {
        Log.e("Forum", String.valueOf(ex.getMessage()), ex);
    }
}
