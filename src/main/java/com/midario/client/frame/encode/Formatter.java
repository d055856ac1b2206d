package com.midario.client.frame.encode;

/** 
 * 名称： Formatter <br>
 * 描述： 编码格式接口 <br>
 * 功能： 编码格式接口 <br>
 * 用法： 编码格式接口 <br>
 */

interface Formatter {
    /**
     * Returns the given contents rewritten in the implementation's own format.
     */
    String format(String contents);
}
