/*
 * Static logging facade for sync code. Every call looks up the sync logger for the tag through
 * GalleryLoggerFactory and forwards to the matching slf4j level: d to debug, i to info, w to warn,
 * e to error and v to trace. Format strings and arguments are combined by the inherited logFormat
 * before slf4j is called, so that formatting runs even when the level is disabled. Variants whose
 * names start with f also attach the Marker returned by Markers.getFileMarker() to the record.
 */
package com.miui.gallery.util;

import com.miui.gallery.util.logger.GalleryLoggerFactory;
import com.miui.gallery.util.logger.LoggerBase;
import com.miui.gallery.util.logger.Markers;

import org.slf4j.Logger;

/**
 * 记录同步上下文
 */
public class SyncLogger extends LoggerBase {

    /**
     * Nothing is cached in this class; each log call asks the factory for the logger again.
     */
    public static Logger getLogger(String tag) {
        return GalleryLoggerFactory.getSyncLogger(tag);
    }

    public static void d(String tag, String msg) {
        getLogger(tag).debug(msg);
    }

    public static void fd(String tag, String msg) {
        getLogger(tag).debug(Markers.getFileMarker(),msg);
    }

    /**
     * Logs an empty message together with the throwable, so slf4j records the exception at debug
     * level; e(tag, Throwable) does the same at error level.
     */
    public static void d(String tag, Throwable tr) {
        getLogger(tag).debug("", tr);
    }

    /**
     * The message reaches slf4j already formatted through the single-string overload, so slf4j's
     * own placeholder substitution is not applied to it.
     */
    public static void d(String tag, String format, Object arg0) {
        getLogger(tag).debug(logFormat(format, arg0));
    }

    public static void d(String tag, String format, Object arg0, Object arg1) {
        getLogger(tag).debug(logFormat(format, arg0, arg1));
    }

    public static void fd(String tag, String format, Object arg0, Object arg1) {
        getLogger(tag).debug(Markers.getFileMarker(), logFormat(format, arg0, arg1));
    }

    public static void d(String tag, String format, Object arg0, Object arg1, Object arg2) {
        getLogger(tag).debug(logFormat(format, arg0, arg1, arg2));
    }

    public static void fd(String tag, String format, Object arg0, Object arg1, Object arg2) {
        getLogger(tag).debug(Markers.getFileMarker(), logFormat(format, arg0, arg1, arg2));
    }

    /**
     * Varargs form for any number of arguments. Calls with two or three arguments bind to the
     * fixed-arity fd overloads, because Java prefers non-varargs methods; a one-argument call
     * lands here.
     */
    public static void fd(String tag, String format, Object... argArray) {
        getLogger(tag).debug(Markers.getFileMarker(),logFormat(format, argArray));
    }

    public static void w(String tag, String msg) {
        getLogger(tag).warn(msg);
    }

    public static void w(String tag, String format, Object arg0) {
        getLogger(tag).warn(logFormat(format, arg0));
    }

    public static void w(String tag, String format, Object arg0, Object arg1) {
        getLogger(tag).warn(logFormat(format, arg0, arg1));
    }

    public static void w(String tag, String format, Object arg0, Object arg1, Object arg2) {
        getLogger(tag).warn(logFormat(format, arg0, arg1, arg2));
    }

    /**
     * Same varargs binding as fd: one to three arguments pick the fixed-arity w overloads instead.
     */
    public static void w(String tag, String format, Object... argArray) {
        getLogger(tag).warn(logFormat(format, argArray));
    }

    public static void e(String tag, String msg) {
        getLogger(tag).error(msg);
    }

    public static void e(String tag, Throwable tr) {
        getLogger(tag).error("", tr);
    }

    public static void e(String tag, String format, Object arg0) {
        getLogger(tag).error(logFormat(format, arg0));
    }

    public static void e(String tag, String format, Object arg0, Object arg1) {
        getLogger(tag).error(logFormat(format, arg0, arg1));
    }

    public static void e(String tag, String format, Object arg0, Object arg1, Object arg2) {
        getLogger(tag).error(logFormat(format, arg0, arg1, arg2));
    }

    public static void e(String tag, String format, Object... argArray) {
        getLogger(tag).error(logFormat(format, argArray));
    }

    /**
     * v maps to trace, the lowest slf4j level.
     */
    public static void v(String tag, String message) {
        getLogger(tag).trace(message);
    }

    public static void i(String tag, String msg) {
        getLogger(tag).info(msg);
    }

    /**
     * The marker is passed as the first argument, which selects the slf4j info overload that takes
     * a Marker before the message.
     */
    public static void fi(String tag, String msg) {
        getLogger(tag).info(Markers.getFileMarker(), msg);
    }

    public static void i(String tag, String format, Object arg0) {
        getLogger(tag).info(logFormat(format, arg0));
    }

    public static void i(String tag, String format, Object arg0, Object arg1) {
        getLogger(tag).info(logFormat(format, arg0, arg1));
    }

    public static void fi(String tag, String format, Object arg0) {
        getLogger(tag).info(Markers.getFileMarker(), logFormat(format, arg0));
    }

    public static void fi(String tag, String format, Object arg0, Object arg1) {
        getLogger(tag).info(Markers.getFileMarker(), logFormat(format, arg0, arg1));
    }

    public static void fi(String tag, String format, Object arg0, Object arg1, Object arg2) {
        getLogger(tag).info(Markers.getFileMarker(), logFormat(format, arg0, arg1, arg2));
    }
}
