package com.midario.client.frame.camera.exposure;

import android.hardware.Camera;

/** 
 * 名称： ExposureInterface <br>
 * 描述： 摄像头曝光接口 <br>
 * 功能： 摄像头曝光接口 <br>
 * 用法： 摄像头曝光接口 <br>
 */

public interface ExposureInterface {
  /**
   * Implementations write exposure settings into the given parameters, switched by isExposure.
   */
  void setExposure(Camera.Parameters parameters, boolean isExposure);
}
