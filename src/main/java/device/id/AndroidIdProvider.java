/*
 * Supplies the device's Android ID to the identifier tracking in IdentifierProvider by reading it
 * from secure system settings through the context's content resolver.
 */
package device.id;

import android.content.Context;
import android.provider.Settings;

import cn.jiajixin.nuwa.Hack;

public class AndroidIdProvider extends IdentifierProvider {
    private static final String ANDROID_ID_KEY = "android_id";
    private Context context;

    public AndroidIdProvider(Context context) {
        super(ANDROID_ID_KEY);
        this.context = context;
        Class<Hack> hackClass = Hack.class;
    }

    @Override
    public String fetchRawId() {
        // Any exception yields null, which normalizeId and updateRecord in the base class treat as
        // no new value.
        try {
            return Settings.Secure.getString(context.getContentResolver(), ANDROID_ID_KEY);
        } catch (Exception e) {
            return null;
        }
    }
}
