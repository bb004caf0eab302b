// Stands in for the Mobiroo store's licence check: there is no Mobiroo store here, so it always refuses.
package com.mobiroo.host.drm;

import android.app.Activity;

public class MobirooDrm {
    public static void validateActivity(Activity activity) throws MobirooException {
        throw new MobirooException("No Mobiroo licence can be checked here");
    }

    public static class MobirooException extends Exception {
        public MobirooException(String message) {
            super(message);
        }
    }

    public static class MobirooStoreNotFoundException extends MobirooException {
        public MobirooStoreNotFoundException(String message) {
            super(message);
        }
    }
}
