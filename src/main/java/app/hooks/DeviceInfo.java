/*
 * Contract for reading device and locale details such as OS version, model, country and tablet
 * status.
 */
package app.hooks;

import android.content.Context;

public interface DeviceInfo {
    String getOsVersion();

    String getDeviceId();

    String getLanguage3();

    String getCountry();

    boolean isTablet();

    Context getPackageName(Context context);

    String getModel();
}
