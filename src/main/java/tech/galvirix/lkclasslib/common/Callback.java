/*
 * Callback contracts shared by HTTP tasks and image loading: a Cancelable handle, an exception
 * type for cancellation, and a CommonCallback that reports one outcome followed by onFinished.
 */
package tech.galvirix.lkclasslib.common;

/**
 * 请求与图片加载的回调
 */
public interface Callback {

    /**
     * 可取消的任务
     */
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * 成功、失败、取消三者只回调其一, 之后总回调onFinished
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /**
         * Both LKHttpManager and LKImageManager always pass false for isOnCallback.
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }
}
