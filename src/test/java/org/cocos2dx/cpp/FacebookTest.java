/*
 * Tests the Facebook bridge. Each test starts a fresh AppActivity with no current access token and
 * the three Facebook natives shadowed. It drives FacebookNativeHelperInJava or the
 * FacebookAndroidHandler singleton, and answers the login screen by hand through the activity's
 * result path. It then reads from NativeCalls what reached the native side. The cases cover login
 * success and cancel, empty permissions, extra permissions while logged in, tagged Graph API
 * answers, session state, SDK settings and a repeated user-info request.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Facebook.class)
public class FacebookTest {
    /**
     * One hour in milliseconds, used as a token lifetime. Passing -HOUR gives a token that is
     * already expired.
     */
    private static final long HOUR = 3600_000L;
    private static final List<String> NONE = Collections.emptyList();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    /**
     * The handler is a singleton, so this field is the same instance that AppActivity initialises
     * in setUp.
     */
    private final FacebookAndroidHandler fb = FacebookAndroidHandler.getInstance();

    @Before
    public void setUp() {
        NativeCalls.calls.clear();
        // The current token is cleared before the activity starts, so a token left by an earlier
        // test cannot make the user look logged in.
        AccessToken.setCurrentAccessToken(null);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Answers the login screen; a null token is a cancel. */
    private IntentForResult answer(String token, String permissions) {
        // Takes the next activity started for result, which must be the login screen. If nothing
        // was started, the following assertions fail.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, started.intent.getAction());
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, started.requestCode);
        Intent data = new Intent();
        if (token != null) {
            data.putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token)
                    .putExtra(LoginManager.EXTRA_USER_ID, "u1")
                    .putExtra(LoginManager.EXTRA_PERMISSIONS, permissions);
        }
        // The result goes through the activity's onActivityResult, which hands it on to the
        // Facebook handler as in the app. A null token is delivered as RESULT_CANCELED with an
        // empty intent.
        shadowOf(activity).receiveResult(started.intent,
                token != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return started;
    }

    private static AccessToken token(String token, List<String> permissions, long expiresIn) {
        return new AccessToken(token, "u1", permissions, new Date(System.currentTimeMillis() + expiresIn));
    }

    @Test
    public void loginWithTokenReportsSuccessAndMe() throws Exception {
        FacebookNativeHelperInJava.loginWithReadPermissions("public_profile,email");
        IntentForResult started = answer("t1", "public_profile,email");
        // The comma-separated permission string arrives on the login intent split into an array,
        // in the given order.
        assertArrayEquals(new String[] {"public_profile", "email"},
                started.intent.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS));
        // A successful login is reported as true|success and is followed by a /me request, whose
        // answer carries the user id u1.
        assertEquals(asList("true|success"), NativeCalls.of("nativeOnLogin"));
        assertEquals(asList("/me|{\"id\":\"u1\"}"), NativeCalls.of("nativeOnAPI"));
    }

    @Test
    public void cancelledLoginReportsCancel() throws Exception {
        FacebookNativeHelperInJava.loginWithReadPermissions("public_profile");
        answer(null, null);
        assertEquals(asList("false|cancel"), NativeCalls.of("nativeOnLogin"));
        // A cancel reports only the login result, and no /me request follows, so exactly one call
        // is recorded.
        assertEquals(1, NativeCalls.calls.size());
    }

    @Test
    public void emptyPermissionsStartNothing() {
        FacebookNativeHelperInJava.loginWithReadPermissions("");

        // An empty permission string starts no login screen and reports nothing to the natives.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(NativeCalls.calls.isEmpty());
    }

    @Test
    public void morePermissionsWhileLoggedInReportPermissionResults() throws Exception {
        AccessToken.setCurrentAccessToken(token("t1", Collections.singletonList("public_profile"), HOUR));
        // The list is cleared again after the token is set, so only calls made by the permission
        // requests below are counted.
        NativeCalls.calls.clear();

        FacebookNativeHelperInJava.loginWithReadPermissions("user_friends");
        answer("t2", "public_profile,user_friends");
        // While a token is current, a read-permission request is reported through
        // nativeOnPermission, not nativeOnLogin.
        assertEquals(asList("true|success"), NativeCalls.of("nativeOnPermission"));

        fb.logInWithPublishPermissions("publish_actions");
        answer(null, null);
        // A cancelled publish request adds false|cancel to the same permission results, after the
        // earlier success.
        assertEquals(asList("true|success", "false|cancel"), NativeCalls.of("nativeOnPermission"));
        assertFalse(NativeCalls.calls.toString().contains("nativeOnLogin"));
    }

    @Test
    public void apiAnswersTagWithDataOrError() throws Exception {
        AccessToken.setCurrentAccessToken(token("t1", NONE, HOUR));
        NativeCalls.calls.clear();

        fb.api("me", "GET", Collections.singletonMap("fields", "id"), "myTag");
        fb.api("search", "POST", Collections.<String, String>emptyMap(), "find");

        // Each answer is keyed by the caller's tag, not by the path. The unsupported path gives an
        // error JSON with code 100 under its own tag, find.
        assertEquals(asList("myTag|{\"id\":\"u1\"}",
                "find|{\"error\":\"Unsupported request: search\",\"code\":\"100\"}"),
                NativeCalls.of("nativeOnAPI"));
    }

    @Test
    public void sessionFollowsCurrentToken() {
        // With no token, the permission list is an empty string rather than null.
        assertFalse(FacebookNativeHelperInJava.isLoggedIn());
        assertEquals("", fb.getPermissionList());

        AccessToken.setCurrentAccessToken(token("t1", asList("public_profile", "email"), HOUR));
        assertTrue(FacebookNativeHelperInJava.isLoggedIn());
        assertEquals("t1", fb.getCurrentAccessToken());
        assertEquals("u1", fb.getUserID());
        assertEquals("public_profile,email", fb.getPermissionList());

        FacebookNativeHelperInJava.logout();
        assertFalse(FacebookNativeHelperInJava.isLoggedIn());
        // After logout, the token getter answers an empty string.
        assertEquals("", fb.getCurrentAccessToken());

        // A token whose expiry lies an hour in the past does not count as logged in.
        AccessToken.setCurrentAccessToken(token("t0", NONE, -HOUR));
        assertFalse(FacebookNativeHelperInJava.isLoggedIn());
    }

    @Test
    public void settingsReachTheSdk() {
        fb.setAppId("1234");
        assertEquals("1234", FacebookSdk.getApplicationId());
        assertEquals(FacebookSdk.getSdkVersion(), fb.getSDKVersion());
        fb.enableDebug(true);
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS));

        // Per this table, setLoginBehavior maps 1 to WEB_ONLY, 2 to DIALOG_ONLY and 3 to
        // DEVICE_AUTH, while 0, -1 and 4 all give NATIVE_WITH_FALLBACK. The input value is used as
        // the assertion message, so a failing case names itself.
        int[] values = {1, 0, 2, -1, 3, 4};
        LoginBehavior[] expected = {LoginBehavior.WEB_ONLY, LoginBehavior.NATIVE_WITH_FALLBACK,
                LoginBehavior.DIALOG_ONLY, LoginBehavior.NATIVE_WITH_FALLBACK,
                LoginBehavior.DEVICE_AUTH, LoginBehavior.NATIVE_WITH_FALLBACK};
        for (int i = 0; i < values.length; i++) {
            fb.setLoginBehavior(values[i]);
            assertEquals("" + values[i], expected[i], LoginManager.getInstance().getLoginBehavior());
        }
    }

    @Test
    public void getUserInfoSendsOneRequestAndLogsIt() {
        FacebookNativeHelperInJava.loginWithReadPermissions("public_profile");
        answer("t1", "public_profile");

        // Two calls in a row must produce exactly one success log entry carrying the user JSON.
        fb.getUserInfo();
        fb.getUserInfo();

        int answers = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookAndroidHandler")) {
            if (item.msg.startsWith("user info success")) {
                answers++;
                assertEquals("user info success: {\"id\":\"u1\"}", item.msg);
            }
        }
        assertEquals(1, answers);
    }
}
