/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which is not rebuilt here: there is no GL
 * thread, so runOnGLThread runs the runnable at once on the calling thread.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(final Runnable r) {
        r.run();
    }
}
