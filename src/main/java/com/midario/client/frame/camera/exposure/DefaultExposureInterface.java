package com.midario.client.frame.camera.exposure;

import android.hardware.Camera;

/** 
 * 名称： DefaultExposureInterface <br>
 * 描述： 摄像头曝光接口默认实现  <br>
 * 功能： 摄像头曝光接口默认实现  <br>
 * 用法： 摄像头曝光接口默认实现  <br>
 */

public final class DefaultExposureInterface implements ExposureInterface {

  /**
   * Leaves the parameters unchanged whatever isExposure says, so camera exposure defaults apply.
   */
  @Override
  public void setExposure(Camera.Parameters parameters, boolean isExposure) {
    // do nothing 
  }
  
}
