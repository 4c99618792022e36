/*
 * Builds three fixed strings at run time. Each entry of an index array is mapped to a character of
 * CHARS, and the characters are joined in array order. The three methods differ only in which
 * array they read.
 */
package com.miui.gallery.util;

public class SpecialPkgAggregateUtils {
    /**
     * CHARS holds 27 characters, so every index must be in 0..26 or the lookup throws
     * ArrayIndexOutOfBoundsException; each result is as long as its index array.
     */
    public static final char[] CHARS = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','.'};
    public static final int[] WX_PACKAGE_INDEX = new int[]{2,14,12,26,19,4,13,2,4,13,19,26,12,12};
    public static final int[] QQ_PACKAGE_INDEX = new int[]{2,14,12,26,19,4,13,2,4,13,19,26,12,14,1,8,11,4,16,16};
    public static final int[] SINA_PACKAGE_INDEX = new int[]{2,14,12,26,18,8,13,0,26,22,4,8,1,14};

    public static String aggregateWXPackage(){
        StringBuilder result = new StringBuilder();
        for(int index:WX_PACKAGE_INDEX){
            result.append(CHARS[index]);
        }
        return result.toString();
    }

    public static String aggregateQQPackage(){
        StringBuilder result = new StringBuilder();
        for(int index:QQ_PACKAGE_INDEX){
            result.append(CHARS[index]);
        }
        return result.toString();
    }

    public static String aggregateSinaPackage(){
        StringBuilder result = new StringBuilder();
        for(int index:SINA_PACKAGE_INDEX){
            result.append(CHARS[index]);
        }
        return result.toString();
    }

}
