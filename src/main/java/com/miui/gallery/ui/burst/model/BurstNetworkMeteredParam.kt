package com.miui.gallery.ui.burst.model

/**
 * 提示弹框显示时的参数
 */
data class BurstNetworkMeteredParam(/**选中后需要下载的burst item数量*/
                                    val downloadCount: Int,
                                    /**选中后本地图片的数量*/
                                    val localCount: Int,
                                    /**选中后需要下载的大小*/
                                    val downloadSize: Int)
