package com.midario.client.frame.camera.open;

import android.hardware.Camera;

/** 
 * 名称： DefaultOpenCameraInterface <br>
 * 描述： 摄像头打开默认接口 <br>
 * 功能： 摄像头打开默认接口 <br>
 * 用法： 摄像头打开默认接口 <br>
 */

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    // With no camera id this opens the first back-facing camera, or returns null if none.
    return Camera.open();
  }

}
