package com.melnodex.business.nativeh5.dsbridge;

/**
 * Description:   jsbridge消息返回接口
 */
public interface CompletionHandler<T> {

    /**
     * 把complete() 方法需要返回的json对象传递进来，会自动将jsontring拼装到data节点下
     */
    void complete(T returnValue);

    /**
     * 什么都不能传,完成事件即可
     */
    void complete();

    /**
     * 直接交由js处理返回，不做其他处理
     */
    void completeIdiom(T returnValue);

    /**
     * 失败
     */
    void fail(String msg);

    /**
     * 持续回调进度数据
     */
    void setProgressData(T value);
}
