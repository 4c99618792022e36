/*
 * Holds framework-wide settings as public mutable fields with defaults, reached through one lazily
 * created shared instance; callers change fields directly, and the getters only expose the log tag
 * and the two log switches.
 */
package com.xiaomi.videocomponent.framework;

public class FrameworkConfig {

    public static volatile FrameworkConfig mInstance;

    public String themeId = "";       //主题ID

    public String appPath = "com.xiaomi.videocomponent";                //文件路径
    public String cachePath = "cache";               //缓存文件在应用路径的目录
    public String logTag = "com.xiaomi.videocomponent";                   //日志TAG
    public int logLevel = 0;                         //日志级别
    public String logPath = "logs";                   //日志存放路径
    public boolean isLog = true;                      //是否输出日志
    public boolean isLogAll = true;                   //是否显示调试详细信息

    public int taskLevel = 0;                        //线程优先级

    public int connectBuffer = 4096;                 //缓冲区大小
    public int connectRetryCount = 0;                //重试次数
    public boolean isConnectUseProxyRetry = false;    //是否使用代理重试
    public int connectTimeout = 20000;               //超时时间


    /**
     * 获取实例
     */
    public static FrameworkConfig getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (mInstance == null) {
            synchronized (FrameworkConfig.class) {
                if (mInstance == null) {
                    mInstance = new FrameworkConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取日志Tag
     */
    public String getLogTag() {
        return this.logTag;
    }

    /**
     * 是否输出日志
     */
    public boolean isLog() {
        return this.isLog;
    }

    /**
     * 是否输出详细日志
     */
    public boolean isLogAll() {
        return this.isLogAll;
    }

}
