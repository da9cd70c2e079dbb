/*
 * Links the Facebook handler with native game code. The static calls from native code forward to
 * the shared FacebookAndroidHandler, and the wrapper methods carry login, permission and Graph API
 * results back to native methods. Each wrapper posts its call to the GL thread and makes a new
 * instance, since the native methods are instance methods.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FacebookNativeHelperInJava {
    private static final String TAG = "FacebookNativeHelperJJ";

    public FacebookNativeHelperInJava()
    {
    }

    public static boolean isLoggedIn(){
        return FacebookAndroidHandler.getInstance().isLoggedIn();
    }

    public static void loginWithReadPermissions(String aPermission){
        FacebookAndroidHandler.getInstance().logInWithReadPermissions(aPermission);
    }

    public static void logout(){
        FacebookAndroidHandler.getInstance().logout();
    }

    /**
     * Unlike its neighbours, this is an instance method, so a caller needs an object.
     */
    public void callMyGraphAPI(){
        FacebookAndroidHandler.getInstance().callMyGraphAPI();
    }


    public static void onLoginWrapper(final boolean hasLogin, final String data)
    {
        // A missing native implementation throws UnsatisfiedLinkError, which is logged here so it
        // does not end the GL-thread task with an error.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                try
                {
                    new FacebookNativeHelperInJava().nativeOnLogin(hasLogin,data);
                }
                catch(UnsatisfiedLinkError e)
                {
                    Log.d(TAG,"can't find native method"+e.toString()) ;
                }
            }
        });
    }


    public static void onPermissionWrapper(final boolean hasLogin,final String data)
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                try
                {
                    new FacebookNativeHelperInJava().nativeOnPermission(hasLogin, data);
                }
                catch(UnsatisfiedLinkError e)
                {
                    Log.d(TAG,"can't find native method"+e.toString()) ;
                }
            }
        });
    }

    public static void onAPIWrapper(final String apiPath, final  String data)
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                // This wrapper has no catch, so a missing native method throws on the GL thread.
                new FacebookNativeHelperInJava().nativeOnAPI(apiPath, data);
            }
        });
    }


    // facebook info
    native void nativeOnLogin(boolean hasLogin ,String data);
    native void nativeOnPermission(boolean hasLogin ,String data);

    native void nativeOnAPI(String path,String data);


}
