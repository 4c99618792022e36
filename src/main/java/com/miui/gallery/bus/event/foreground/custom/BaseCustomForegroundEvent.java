package com.miui.gallery.bus.event.foreground.custom;

/**
 * 自定义事件基类，规范自定义事件
 */
public class BaseCustomForegroundEvent {
    // 自定义事件不需要设计 , 仅做标签使用  class A extends BaseCustomForegroundEvent
}
