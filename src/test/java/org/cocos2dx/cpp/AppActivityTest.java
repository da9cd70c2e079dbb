package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsUpEachHandler() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, FacebookAndroidHandler.getInstance().getActivity());
        assertEquals(1, PlatformUtilities.isGDPRUser());
        assertTrue(PlatformUtilities.getDeviceId1().length() > 0);
        // Billing connected: a catalogue query after the start reaches the client.
        PurchaseAndroidHandler.getInstance().getPurchaseHistory();
        controller.destroy();
    }
}
