/*
 * Starts AppActivity through its full Robolectric lifecycle with the purchase natives shadowed. It
 * then checks that the activity reached Cocos2dx and the Facebook handler, that the GDPR flag was
 * set, and that a purchase-history query reaches the native side as an empty list.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Purchase.class)
public class AppActivityTest {

    @Test
    public void startSetsUpEachHandler() throws Exception {
        // The recorded calls are static and shared by every test, so they are cleared before the
        // activity starts.
        NativeCalls.calls.clear();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, FacebookAndroidHandler.getInstance().getActivity());
        assertEquals(1, PlatformUtilities.isGDPRUser());
        // Billing connected: the history query needs a ready client.
        PurchaseAndroidHandler.getInstance().getPurchaseHistory();
        // Only the first recorded history call is checked, and NativeCalls.of waits up to five
        // seconds for it to arrive.
        assertEquals("{\"purchaseHistory\":[]}", NativeCalls.of("nativeOnPurchaseHistory").get(0));
        controller.destroy();
    }
}
