package com.midario.client.frame.core;

/** 
 * 名称： IntentSource <br>
 * 描述： 条码扫描来源 <br>
 * 功能： 条码扫描来源 <br>
 * 用法： 条码扫描来源 <br>
 */

public enum IntentSource {
  /**
   * A barcode scan initiated by the app's built-in intent dispatcher.
   */
  NATIVE_APP_INTENT,
  /**
   * A barcode scan initiated by clicking on a link.
   */
  PRODUCT_SEARCH_LINK,
  /**
   * A barcode scan initiated by clicking on a link specific to ZXing Barcode Scanner.
   */
  ZXING_LINK,
  /**
   * Marks a scan that came from none of the sources above.
   */
  NONE
}
