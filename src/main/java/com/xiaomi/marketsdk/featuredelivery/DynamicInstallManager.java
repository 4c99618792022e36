package com.xiaomi.marketsdk.featuredelivery;

import com.xiaomi.marketsdk.core.tasks.Task;

import java.util.Set;

/**
 * 动态安装入口
 */
public interface DynamicInstallManager {
    /**
     * 请求安装
     *
     * @param request 安装请求实例
     * @return {@link Task} 用于监听结果
     */
    Task<Integer> startInstall(DynamicInstallRequest request);


    /**
     * 获取已安装的模块
     *
     * @return 一组模块
     */
    Set<String> getInstalledModules();

    /**
     * 注销监听
     *
     * @param listener 监听实例
     */
    void unregisterListener(DynamicInstallStateUpdatedListener listener);

    /**
     * 设备是否支持动态安装.
     *
     * @return true，如果设备支持
     */
    boolean isSupportFeatureDelivery();
}
