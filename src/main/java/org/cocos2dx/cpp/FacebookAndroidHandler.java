/*
 * Wraps the Facebook SDK for the game. One shared instance initializes the SDK, starts login or
 * permission requests, runs Graph API calls and answers token and account queries. Results return
 * by two routes: login cancel and error reach the registered login callback, while successful
 * logins and permission grants are seen by the access-token tracker. Both routes report through
 * the static wrappers in FacebookNativeHelperInJava. initialize must run before any login, API or
 * activity-result call, since it creates the callback manager and the tracker; _userInfoRequested
 * is shared between the login methods and getUserInfo.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class FacebookAndroidHandler {
    /**
     * Created lazily by getInstance and shared with FacebookNativeHelperInJava, which reaches the
     * handler methods through it.
     */
    private static FacebookAndroidHandler single_instance = null;

    private static final String TAG = "FacebookAndroidHandler";
    private AppActivity mContext;
    /**
     * Set by the login methods to whether a session already existed, and set true by getUserInfo;
     * while it is true, getUserInfo sends no request.
     */
    private boolean _userInfoRequested = false;
    private CallbackManager callbackManager;
    /**
     * Null until initFB runs; onDestroy checks for null, so calling it before initialize does
     * nothing.
     */
    private AccessTokenTracker accessTokenTracker = null;
    private static boolean mDebug = true;

    /**
     * Builds the instance on the first call; every later call returns that same object.
     */
    public static FacebookAndroidHandler getInstance()
    {
        if (single_instance == null)
            single_instance = new FacebookAndroidHandler();

        return single_instance;
    }

    /**
     * Call once with the activity before other methods; it stores the activity that the login
     * calls use and sets up the SDK, the callbacks and the tracker.
     */
    public void initialize(final AppActivity context)
    {
        this.mContext = context;
        this.initFB(context);
    }

    public AppActivity getActivity() {
        return mContext;
    }



    /**
     * The SDK is initialized before the callback manager is created and registered with
     * LoginManager, since both rely on it.
     */
    private void initFB(final AppActivity context) {

        this.mContext = context;
        Log.d(TAG, "Facebook SDK Verison:" + getSDKVersion());

        FacebookSdk.sdkInitialize(this.mContext);
        callbackManager = CallbackManager.Factory.create();

        // Only cancel and error are reported from this callback; success is left to the token
        // tracker below, which sees the new token arrive.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "LoginManager onSuccess called : " + loginResult.toString());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "LoginManager onCancel called : ");

                // A live session here means the flow was a permission request, so the failure goes
                // to the permission callback; otherwise it was a first login. For example,
                // cancelling logInWithReadPermissions while logged out sends onLoginWrapper(false,
                // "cancel").
                if(FacebookNativeHelperInJava.isLoggedIn()){
                    FacebookNativeHelperInJava.onPermissionWrapper(false, "cancel");
                }else{
                    FacebookNativeHelperInJava.onLoginWrapper(false, "cancel");
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "LoginManager onError called : ");

                if(FacebookNativeHelperInJava.isLoggedIn()){
                    FacebookNativeHelperInJava.onPermissionWrapper(false, exception.toString());
                }else{
                    FacebookNativeHelperInJava.onLoginWrapper(false, exception.toString());
                }
            }
        });

        // A replaced token means extra permissions were granted, and a first non-expired token
        // means a fresh login. Other changes, such as the token becoming null on logout, send no
        // callback.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {

                // Both tokens present: the user was already logged in and granted more
                // permissions, so the profile is fetched again and permission success is reported.
                if (oldAccessToken != null && currentAccessToken != null) {
                    Log.d(TAG, "onCurrentAccessTokenChanged : old & new both are present Facebook Info : facebook_id : " + currentAccessToken.getUserId());

                    FacebookAndroidHandler.this.callMyGraphAPI();
                    FacebookNativeHelperInJava.onPermissionWrapper(true, "success");

                } else if (oldAccessToken == null && currentAccessToken != null && !currentAccessToken.isExpired()) {
                    // Any exception from the profile request is swallowed so that the login
                    // success below is still reported.
                    try {
                        Log.d(TAG, "onCurrentAccessTokenChanged : old=null, Facebook Info : facebook_id : " + currentAccessToken.getUserId());
                        FacebookAndroidHandler.this.callMyGraphAPI();
                    } catch (Exception e) {
                    }
                    Log.d(TAG, "Login successful : Calling onLoginWrapper");
                    FacebookNativeHelperInJava.onLoginWrapper(true, "success");
                }
            }
        };
        // Tracking runs from here until onDestroy calls stopTracking.
        accessTokenTracker.startTracking();
    }

    /**
     * Maps an integer code from the caller: 0 is native with fallback, 1 web only, 2 dialog only,
     * 3 device auth. Any other value, such as 7 or -1, falls back to native with fallback.
     */
    public void setLoginBehavior(int nLoginBehavior)
    {
        final LoginBehavior eLoginbehavior;
        if (nLoginBehavior == 0)
            eLoginbehavior =  LoginBehavior.NATIVE_WITH_FALLBACK;
        else if (nLoginBehavior == 1)
            eLoginbehavior =  LoginBehavior.WEB_ONLY;
        else if (nLoginBehavior == 2)
            eLoginbehavior = LoginBehavior.DIALOG_ONLY;
        else if (nLoginBehavior == 3)
            eLoginbehavior = LoginBehavior.DEVICE_AUTH;
        else
            eLoginbehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        LoginManager.getInstance().setLoginBehavior(eLoginbehavior);

    }

    //----------------------------------------------------------------------------------------

    public void logInWithPublishPermissions (String s)
    {
        // An empty string starts no login. Permissions are split on commas without trimming, so
        // "email,public_profile" asks for two permissions, while "email, public_profile" keeps a
        // leading space on the second.
        if (s.length() > 0) {
            // Records whether a session already exists, so getUserInfo skips its request when this
            // call only adds permissions.
            _userInfoRequested = isLoggedIn();
            LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList(s.split(",")));
        }
    }


    //----------------------------------------------------------------------------------------
    public void logInWithReadPermissions (String s)
    {
        // Uses the same split and empty-string rule as the publish variant; the logs only tell a
        // first login apart from a permission request on an existing session.
        if (s.length() > 0) {

            if(!isLoggedIn()){
                Log.d(TAG, "Login with permissions: \'" + s + "\'");
            }else{
                Log.d(TAG, "Requesting permissions: \'" + s + "\'");
            }

            _userInfoRequested = isLoggedIn();
            if(_userInfoRequested)
                Log.w(TAG, "Warning, you have already logged in. Are you sure you need to login again.");

            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList(s.split(",")));
        }
    }


    //----------------------------------------------------------------
    public void getUserInfo()
    {

        // Needs the SDK initialized through initialize; otherwise it logs and returns.
        if (!FacebookSdk.isInitialized())
        {
            Log.d(TAG,"getUserInfo: call FacebookSdk.sdkInitialize(); first");
            return;
        }

        // Once this guard is set, only the login methods can clear it, so at most one user-info
        // request goes out per login attempt.
        if(_userInfoRequested){
            Log.d(TAG, "getUserInfo already requested");
            return;
        }

        _userInfoRequested= true;

        Bundle params = new Bundle();
        // Asks only for the id and name of the current user (path me) with the current token; the
        // reply is only logged and never passed to native code.
        params.putString("fields", "id,name");
        GraphRequest.Callback callback =  new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                try
                {
                    Log.e(TAG, "user info success: "+response.getRawResponse());
                }
                catch(UnsatisfiedLinkError e)
                {
                    Log.e(TAG, "user info error: "+response.getRawResponse());

                }
            }
        };

        new GraphRequest(AccessToken.getCurrentAccessToken(), "me", params, HttpMethod.GET, callback).executeAsync();
    }

    //----------------------------------------------------------------
    public void callMyGraphAPI()
    {
        // Fetches the id and name of the current user through api, with "/me" as the callback tag,
        // so native code receives the result under "/me". The token tracker calls it after each
        // login or permission grant.
        Log.d(TAG, "callMyGraphAPI()");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fields", "id, name");

        String path = "/me";
        String methodAPI = "GET";
        api(path, methodAPI,  params, path);
    }

    //----------------------------------------------------------------
   public void api(String graphPath,String methodAPI, Map<String, String> params, final String callBackTag )
    {

        // callBackTag is handed back with the result so native code can match replies. If the SDK
        // is not initialized, it returns without any callback.
        if (!FacebookSdk.isInitialized())
        {
            Log.e(TAG,"api: call FacebookSdk.sdkInitialize(); first");
            return;
        }

        Bundle data = new Bundle();
        // Every parameter is copied into the Bundle as a string.
        for (String key : params.keySet())
        {
            data.putString(key, params.get(key));
        }


        HttpMethod method;
        // Method names match exactly and case-sensitively; anything other than GET, POST or
        // DELETE, such as "get" or "PUT", is sent as GET.
        if(methodAPI.equals("GET") )
        {
            method = HttpMethod.GET;
        }
        else if(methodAPI.equals("POST") )
        {
            method = HttpMethod.POST;
        }
        else if(methodAPI.equals("DELETE") )
        {
            method = HttpMethod.DELETE;
        }
        else
        {
            // default
            method = HttpMethod.GET;
        }

        GraphRequest.Callback callback =  new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                try
                {
                    // An errorCode of 0 means success; otherwise the SDK error code and message
                    // are used, with the socket-timeout exception prefix removed from the message.
                    int errorCode = (response.getError() == null ? 0 : response.getError().getErrorCode());

                    String message = (response.getError() == null ? "" : response.getError().getErrorMessage().replace("java.net.SocketTimeoutException: ",""));
                    String responseData = "";
                    // If the reply has no JSON body, the response data stays an empty string.
                    if (response.getJSONObject() != null)
                        responseData = response.getJSONObject().toString();

                    Log.d(TAG, "on API response " + responseData);
                    // Replies tagged __fb_me_friends__ take their own branch and are not passed to
                    // onAPIWrapper.
                    if(callBackTag.equals("__fb_me_friends__"))
                    {
                        String friends = "";
                        try
                        {
                            friends = response.getJSONObject().getString("data");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // On facebook graph API Success
                        if(errorCode==0)
                        {
                            FacebookNativeHelperInJava.onAPIWrapper(callBackTag, responseData);
                        }
                        else // On facebook graph API Failure
                        {
                            try
                            {
                                // A failure goes back under the same tag as JSON with string
                                // fields; for example, code 100 with message m becomes
                                // {"error":"m","code":"100"}.
                                JSONObject responseError = new JSONObject();
                                responseError.put("error", message);
                                responseError.put("code", String.valueOf(errorCode));
                                FacebookNativeHelperInJava.onAPIWrapper(callBackTag,responseError.toString());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                }
            }
        };
        // The request takes the token that is current at call time, which is null when nobody is
        // logged in.
        final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, data,
                method, callback);

        try {
            // Execution is posted to the game's GL thread, and executeAsync then runs the network
            // call in the background.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                public void run() {
                    request.executeAsync();
                }        });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public boolean isLoggedIn()
    {
        // Logged in means a token exists and has not expired; an expired token counts as logged
        // out.
        AccessToken aToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = aToken != null;
        if(isLoggedIn) {
            isLoggedIn = !aToken.isExpired();
        }

        return isLoggedIn;
    }


    //---------------------------------------------------------------------------------------
    public String getCurrentAccessToken()
    {
        // Returns "" when there is no token; an expired token is still returned.
        String token = "";
        final  AccessToken aToken = AccessToken.getCurrentAccessToken();
        if (aToken != null)
        {
            token = aToken.getToken();
        }
        return token;
    }

    /**
     * Gives the current token's permissions as one comma-separated string, or "" when there is no
     * token.
     */
    public String getPermissionList()
    {
        String aReturnValue = "";
        final  AccessToken aToken = AccessToken.getCurrentAccessToken();
        if (aToken != null)
        {
            Set<String> permissionSet = aToken.getPermissions();
            aReturnValue = convertSetString2String(permissionSet);
        }

        return aReturnValue;
    }

    public String getUserID()
    {
        // Gives the current token's user id, or "" when there is no token.
        String aReturnValue = "";
        final  AccessToken aToken = AccessToken.getCurrentAccessToken();
        if (aToken != null)
        {
            aReturnValue = aToken.getUserId();
        }

        return aReturnValue;
    }

    //---------------------------------------------------------------------------------------
    public void enableDebug(boolean debug)
    {
        // Turning debug on adds SDK request logging; passing false only updates mDebug.
        mDebug = debug;
        if(debug)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
    }

    //----------------------------------------------------------------------------------------
    public void logout()
    {
        // The tracker sees the token become null on logout and sends no callback for that change.
        LoginManager.getInstance().logOut();
    }


    //----------------------------------------------------------------------------------------
    public String getSDKVersion()
    {
        return FacebookSdk.getSdkVersion();
    }

    //----------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------
    public void setAppId(final String value)
    {
        FacebookSdk.setApplicationId(value);
    }
    //----------------------------------------------------------------------------------------

    public String getAppId()
    {
        return FacebookSdk.getApplicationId();
    }

    //----------------------------------------------------------------------------------------
    public void onDestroy()
    {
        // Stop tracking token change
        if (accessTokenTracker != null) {

            // Call this from the activity's onDestroy so the tracker stops receiving token
            // changes.
            accessTokenTracker.stopTracking();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Call this from the activity's onActivityResult so the login result reaches the callback
        // manager and, through it, the registered login callback.
        boolean handled = false;
        if(FacebookSdk.isInitialized())
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        return handled;
    }
    //---------------------------------------------------------------------------------------

    private String convertSetString2String(Set<String> aStringSet)
    {
        // Joins the values with commas in the set's iteration order; for example, {email,
        // public_profile} gives "email,public_profile", and an empty set gives "".
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String value : aStringSet)
        {
            if (i > 0)
                builder.append(",");
            builder.append(value);
            i++;
        }
        return builder.toString();
    }

}
