package com.amap.api.col.offline;

/**
 * 下载模块回调接口类。
 * 用户可通过实现该接口的方法来接收相应操作回调。
 */

public interface DownloadListener {
    /**
     * Each constant is given a code. amap_exception and network_exception both pass -1, so that
     * number cannot tell them apart.
     */
    enum StatusCode {
        /**
         * API异常
         */
        amap_exception(-1),
        /**
         * 下载失败，网络异常
         */
        network_exception(-1),
        /**
         * 下载失败，写文件异常
         */
        file_io_exception(0),
        /**
         * 下载完成并且没有异常
         */
        success_no_exception(1),
        /**
         * 成功取消下载任务，并且没有异常
         */
        cancel_no_exception(2);

        /**
         * The code argument is accepted but never stored, so no member exposes it.
         */
        private StatusCode(int lastCode) {
        }
    }

    /**
     * 下载任务状态变化时回调。
     *
     * @param status 下载完成回调状态码
     */
    void onStatus(StatusCode status);

    /**
     * 下载进度变化时回调。
     *
     * @param loadSize 已下载大小
     * @param total    文件总大小
     */
    void onProgress(long loadSize, long total);

    /**
     * 添加下载任务回调。
     */
    void onStart();

    /**
     * 下载已完成回调。
     */
    void onFinish();

    /**
     *  删除任务
     */
    void onRemove();
}
