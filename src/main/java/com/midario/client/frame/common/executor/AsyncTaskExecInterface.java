package com.midario.client.frame.common.executor;

import android.os.AsyncTask;

/** 
 * 名称： AsyncTaskExecInterface <br>
 * 描述： 异步线程任务接口 <br>
 * 功能： 异步线程任务接口 <br>
 * 用法： 异步线程任务接口 <br>
 */

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T,?,?> task, T... args);
}
