/*
 * Tells whether the default camera can be opened and its parameters read and written back. Any
 * Throwable along the way counts as unavailable. The camera is released in finally, so the check
 * never keeps it open.
 */
package com.zenlevex.cloud.sign.util;

import android.content.Context;
import android.hardware.Camera;

/**
 * Des : 检测相机是否可用
 */
public class CameraChecker {


    /**
     * 相机是否可用
     * 判断是否具有摄像头
     *
     * @return true:通过 false：不通过
     */
    public static boolean isCameraAvailable(Context context) {
        boolean isAuth = false;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            isAuth = true;
        } catch (Throwable e) {
        } finally {
            if (null != camera) {
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isAuth;
    }
}
