package com.hihonor.uikit.hwadvancednumberpicker.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 操作 UI 操作对本地弱引用的处理类
 *
 */
public class HwCommonHandler extends Handler {
    /**
     * Held weakly so a pending message does not keep the receiver alive; once it has been
     * collected, messages are dropped.
     */
    private WeakReference<MessageHandler> handlerRef;

    /**
     * 公共构造函数
     *
     * @param handler 传入的Handler实例
     */
    public HwCommonHandler(MessageHandler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    /**
     * 接收处理的 Handler 的消息
     *
     * @param msg 消息
     */
    @Override
    public void handleMessage(Message msg) {
        MessageHandler messageHandler = handlerRef.get();
        // Messages that arrive after the receiver is gone are silently ignored.
        if (messageHandler != null) {
            messageHandler.handleMessage(msg);
        }
    }


    /**
     * 调用者实现的接口
     */
    public interface MessageHandler {
        /**
         * 接收处理的 Handler 的消息
         *
         * @param msg 消息
         */
        void handleMessage(Message msg);
    }
}
