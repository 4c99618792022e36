/*
 * Each page grows the limit by (page+1) squared, so page 2 adds 9.
 */
package com.miui.gallery.cloud;

/**
 * 每次增长量为 (页码+1) 的平方的分页
 */
public class PowerPagingProvider extends RegularPagingProvider {
    public PowerPagingProvider() {
    }

    @Override
    public int getLimitGrownSize(){
        return (mPage + 1) * (mPage + 1);
    }
}
