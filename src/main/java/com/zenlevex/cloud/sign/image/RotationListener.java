/*
 * Receives rotation steps in degrees around a focus point.
 */
package com.zenlevex.cloud.sign.image;

interface RotationListener {

    /**
     * @param delta  degree
     */
    void onRotate(float delta, float focusX, float focusY);
}
