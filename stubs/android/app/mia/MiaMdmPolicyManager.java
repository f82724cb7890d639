/*
 * Stand-in for a tablet vendor's device policy API (android.app.mia.MiaMdmPolicyManager), which
 * exists only on that vendor's system image. Each allow...Key call stores the key's policy in
 * Settings.Global as "mia_allow_<key>_key" (1 or 0), the device-wide place the system reads.
 */
package android.app.mia;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class MiaMdmPolicyManager {
    private final ContentResolver resolver;

    public MiaMdmPolicyManager(Context context) {
        resolver = context.getContentResolver();
    }

    public void allowBackKey(boolean allow) {
        put("back", allow);
    }

    public void allowHomeKey(boolean allow) {
        put("home", allow);
    }

    public void allowRecentKey(boolean allow) {
        put("recent", allow);
    }

    public void allowPowerKey(boolean allow) {
        put("power", allow);
    }

    private void put(String key, boolean allow) {
        Settings.Global.putInt(resolver, "mia_allow_" + key + "_key", allow ? 1 : 0);
    }
}
