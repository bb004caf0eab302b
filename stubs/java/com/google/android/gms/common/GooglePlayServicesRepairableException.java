// Stands in for Google Play services' "repairable" checked exception.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String message, Intent intent) {
        super(message);
    }
}
