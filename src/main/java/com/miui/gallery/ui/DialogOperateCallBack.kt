package com.miui.gallery.ui

/**
 *
 * 定义一些公用返回操作
 */
interface DialogOperateCallBack {
    /**
     * 确认
     */
    fun onConfirm()

    /**
     * 取消
     */
    fun onCancer()

    /**
     * 失败
     */
    fun onFailure(){}
}
