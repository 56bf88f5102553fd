package com.gl.dialer;

/**
 * 电话服务中监听器用到的操作
 */
public interface PhoneServiceInterface {
    /** 接听正在响铃的来电 */
    void answerRingingCall();
}
