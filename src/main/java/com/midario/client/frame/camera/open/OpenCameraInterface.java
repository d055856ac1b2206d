package com.midario.client.frame.camera.open;

import android.hardware.Camera;

/** 
 * 名称： OpenCameraInterface <br>
 * 描述： 摄像头打开接口 <br>
 * 功能： 摄像头打开接口 <br>
 * 用法： 摄像头打开接口 <br>
 */

public interface OpenCameraInterface {
  /**
   * Returns an opened Camera; the default implementation may return null.
   */
  Camera open();
}
