/*
 * Turns a raw ZXing scan result into the handler that acts on it. The raw result is classified by
 * ZXing's ResultParser, and the parsed type picks one of six handler classes. Every other type
 * falls through to a text handler, which is the only one also given the raw result. The class
 * holds no state and cannot be instantiated.
 */
package com.midario.client.frame.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.midario.client.frame.CaptureActivity;

/** 
 * 名称： ResultHandlerFactory <br>
 * 描述： 创建扫描用例 <br>
 * 功能： 创建扫描用例 <br>
 * 用法： 创建扫描用例 <br>
 */

public final class ResultHandlerFactory{
  private ResultHandlerFactory(){}

  public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
    ParsedResult result = ResultHandlerFactory.parseResult(rawResult);
    ResultHandler resultHandler;
    // Each branch passes the same activity and parsed result, so adding a type only needs a new
    // case here. Any type without a case, such as a URI or plain text, goes to the default branch.
    switch (result.getType()) {
      case ADDRESSBOOK: {
        resultHandler = new AddressBookResultHandler(activity, result);
      }
      break;
      case EMAIL_ADDRESS: {
        resultHandler = new EmailAddressResultHandler(activity, result);
      }
      break;
      case GEO: {
        resultHandler = new GeoResultHandler(activity, result);
      }
      break;
      case TEL: {
        resultHandler = new TelResultHandler(activity, result);
      }
      break;
      case SMS: {
        resultHandler = new SMSResultHandler(activity, result);
      }
      break;
      case CALENDAR: {
        resultHandler = new CalendarResultHandler(activity, result);
      }
      break;
      default: {
        // Unlike the other handlers, this one also gets the raw result, so it can read data that
        // parsing did not keep.
        resultHandler = new TextResultHandler(activity, result, rawResult);
      }
    }
    return resultHandler;
  }
  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }
}
