package org.cyberel.sing;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host setting: Robolectric refuses every implicit service intent, while a phone refuses them only
 * to apps that target Lollipop or later. The app targets an older SDK and starts C2DM with an
 * implicit intent, so this applies the phone's rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class LegacyServiceIntentShadow extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
