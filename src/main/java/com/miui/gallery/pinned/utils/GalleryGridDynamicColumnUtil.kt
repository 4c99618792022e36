/*
 * Turns a screen width into a column count and column width for several grids. Helper methods map
 * a dp width to an outer padding and a column spacing by fixed breakpoints. Each build method
 * fills a fresh GalleryInputParams with the usable width (width minus twice the outer padding),
 * that spacing, and the accepted column counts and widths for the width's class. The params then
 * go to requestGalleryDisplayInfo or requestGalleryPeopleDisplayInfo, which try each allowed count
 * and pick one by the Strategy.
 */
package com.miui.gallery.pinned.utils

import com.miui.gallery.util.ConvertUtils

/**
 * Breakpoints in dp. The when branches below use closed ranges that share these end points, and
 * the first match wins, so a width equal to a breakpoint takes the lower class: 420 is small, 421
 * the next.
 */
private const val BREAKPOINT_L_0 = 0
private const val BREAKPOINT_L_LARGE = 420
private const val BREAKPOINT_L_MEDIUM = 800
private const val BREAKPOINT_L_EXTRA_LARGE = 1100

/**
 * Keeps no fields of its own; each method works only from its arguments and the constants above.
 */
object GalleryGridDynamicColumnUtil {


    /**
     * 获取pinned的外边距 网格模式
     */
    fun getPinnedOutPadding(width: Int): Int {
        // Zero or negative widths get no padding, so the first branch below covers 1..420.
        if (width <= 0) return 0
        // Examples: 393 → 22, 420 → 22, 421 → 28, 800 → 28, 801 and above → 40.
        return when (width) {
            in BREAKPOINT_L_0..BREAKPOINT_L_LARGE -> 22
            in BREAKPOINT_L_LARGE..BREAKPOINT_L_MEDIUM -> 28
            else -> 40
        }
    }

    /** The outer padding (dp) of an album list for a width (dp): the pinned grid's. */
    fun getItemOutPadding(width: Int): Int = getPinnedOutPadding(width)

    /**
     * 获取pinned的内边距
     */
    fun getPinnedPaddingInner(width: Int): Int {
        // Same breakpoints as the outer padding: 1..420 → 12, 421..800 → 20, above → 24, and 0 for
        // zero or negative widths.
        if (width <= 0) return 0
        return when (width) {
            in BREAKPOINT_L_0..BREAKPOINT_L_LARGE -> 12
            in BREAKPOINT_L_LARGE..BREAKPOINT_L_MEDIUM -> 20
            else -> 24
        }
    }

    /**
     * The spacing (dp) between the items of a pinned grid with that many columns: the spacing of the width class
     * that gives the count (3 columns up to 420 dp, 4-5 up to 800 dp, more above).
     */
    fun getItemInnerPadding(spanCount: Int): Int {
        // Passes a breakpoint itself, which lands in the lower class: 420 gives 12, so 3 or fewer
        // columns (zero and negative counts included) get 12.
        return when {
            spanCount <= 3 -> getPinnedPaddingInner(BREAKPOINT_L_LARGE)
            // 800 gives 20, so 4 or 5 columns get 20; 6 or more use 1100 and get 24.
            spanCount <= 5 -> getPinnedPaddingInner(BREAKPOINT_L_MEDIUM)
            else -> getPinnedPaddingInner(BREAKPOINT_L_EXTRA_LARGE)
        }
    }

    //获取人物组件请求参数 args(px)->args(dp)
    fun buildAlbumPeopleDisplayInfoRequest(width: Int): GalleryInputParams? {
        // The width arrives in px, while all breakpoints and expected widths here are dp, so it is
        // converted first.
        val displayWidth = ConvertUtils.px2dp(width)
        val outPadding = getPinnedOutPadding(displayWidth)
        val padding = getPinnedPaddingInner(displayWidth)
        val inputParams = GalleryInputParams()
        inputParams.columnSpacing = padding

        // Usable width for the columns. Example 393 dp: 393 − 2×22 = 349; with spacing 12, three
        // columns get (349 − 24) / 3 = 108 after integer division, matching the single accepted
        // width below.
        inputParams.totalWidth = displayWidth - outPadding * 2
        // Starting at Int.MIN_VALUE sends zero and negative widths into the first branch; their
        // paddings are 0, so totalWidth stays ≤ 0 and the request method returns null for them.
        when (displayWidth) {
            in Int.MIN_VALUE..BREAKPOINT_L_LARGE -> {
                inputParams.minExpectColumn = 3
                inputParams.maxExpectColumn = 3
                // Equal min and max accept one exact width; a miss falls back by strategy, which
                // with a single count returns that count anyway.
                inputParams.minExpectWith = 108
                inputParams.maxExpectWidth = 108
            }

            in BREAKPOINT_L_LARGE..BREAKPOINT_L_MEDIUM -> {
                // Example 700 dp: total 644, spacing 20; 5 columns → 564 / 5 = 112, 6 columns →
                // 544 / 6 = 90. Neither lies in 96..99, so the default COLUMN_WIDTH_FIRST returns
                // 5 columns at 112.
                inputParams.minExpectColumn = 5
                inputParams.maxExpectColumn = 6
                inputParams.minExpectWith = 96
                inputParams.maxExpectWidth = 99
            }

            in BREAKPOINT_L_MEDIUM..BREAKPOINT_L_EXTRA_LARGE -> {
                inputParams.minExpectColumn = 6
                inputParams.maxExpectColumn = 6
                inputParams.minExpectWith = 129
                inputParams.maxExpectWidth = 129
            }

            else -> {
                inputParams.minExpectColumn = 8
                inputParams.maxExpectColumn = 8
                inputParams.minExpectWith = 123
                inputParams.maxExpectWidth = 123
            }
        }
        return inputParams
    }


    //获取人群组件
    fun requestGalleryPeopleDisplayInfo(inputParams: GalleryInputParams): GalleryDisplayInfo? {
        // Nothing to lay out. This returns before validation, so default-constructed params, whose
        // totalWidth is 0, give null rather than an exception.
        if (inputParams.totalWidth <= 0) return null
        if (inputParams.minExpectColumn > inputParams.maxExpectColumn || inputParams.minExpectColumn < 0)
            throw IllegalStateException("minExpectColumn must less maxExpectColumn or minExpectColumn <=0")
        // With totalWidth set but minExpectWith left at its default 0, this throws, so callers
        // must set both width bounds.
        if (inputParams.minExpectWith > inputParams.maxExpectWidth || inputParams.minExpectWith <= 0)
            throw IllegalStateException("minExpectWith must less maxExpectColumn or minExpectWith <=0")
        // Counts are tried in ascending order, so both lists below run from fewest to most
        // columns.
        val expectColumnRanger = inputParams.minExpectColumn..inputParams.maxExpectColumn
        val initDisplayInfoList = mutableListOf<GalleryDisplayInfo>()
        expectColumnRanger.forEach {
            val columnCount = it
            // Width left to each column after the gaps between them, truncated by integer
            // division. Example: total 644, spacing 20, 4 columns → (644 − 60) / 4 = 146.
            val columnWidth = (inputParams.totalWidth - (columnCount - 1) * inputParams.columnSpacing) / columnCount
            initDisplayInfoList.add(GalleryDisplayInfo(columnCount, columnWidth))
        }
        // 最终结果
        val resultList = mutableListOf<GalleryDisplayInfo>()

        if (initDisplayInfoList.isEmpty()) {
            return null
        } else {
            initDisplayInfoList.forEach {
                // Keeps only counts whose width lies in the inclusive accepted range, in the same
                // ascending order.
                if (it.columnWidth in inputParams.minExpectWith..inputParams.maxExpectWidth) resultList.add(it)
            }
            // Nothing fits: fall back to the candidate with the most columns (COLUMN_COUNT_FIRST)
            // or the fewest (COLUMN_WIDTH_FIRST), whatever its width.
            if (resultList.isEmpty()) return when (inputParams.strategy) {
                Strategy.COLUMN_COUNT_FIRST -> initDisplayInfoList.last()
                Strategy.COLUMN_WIDTH_FIRST -> initDisplayInfoList.first()
            }
            // Among fitting counts the same rule applies; with non-negative spacing,
            // COLUMN_WIDTH_FIRST yields the widest fitting columns.
            return when (inputParams.strategy) {
                Strategy.COLUMN_COUNT_FIRST -> resultList.last()
                Strategy.COLUMN_WIDTH_FIRST -> resultList.first()
            }
        }
    }

    //获取相册GRID组件 -> 相册大图 args(dp)
    fun requestGalleryDisplayInfo(inputParams: GalleryInputParams): GalleryDisplayInfo? {
        // Same steps as requestGalleryPeopleDisplayInfo, line for line; the two share no code, so
        // a change to one does not reach the other.
        if (inputParams.totalWidth <= 0) return null
        if (inputParams.minExpectColumn > inputParams.maxExpectColumn || inputParams.minExpectColumn < 0)
            throw IllegalStateException("minExpectColumn must less maxExpectColumn or minExpectColumn <=0")
        if (inputParams.minExpectWith > inputParams.maxExpectWidth || inputParams.minExpectWith <= 0)
            throw IllegalStateException("minExpectWith must less maxExpectColumn or minExpectWith <=0")
        val expectColumnRanger = inputParams.minExpectColumn..inputParams.maxExpectColumn
        val initDisplayInfoList = mutableListOf<GalleryDisplayInfo>()
        expectColumnRanger.forEach {
            val columnCount = it
            val columnWidth = (inputParams.totalWidth - (columnCount - 1) * inputParams.columnSpacing) / columnCount
            initDisplayInfoList.add(GalleryDisplayInfo(columnCount, columnWidth))
        }

        // 最终结果
        val resultList = mutableListOf<GalleryDisplayInfo>()

        if (initDisplayInfoList.isEmpty()) {
            return null
        } else {
            initDisplayInfoList.forEach {
                if (it.columnWidth in inputParams.minExpectWith..inputParams.maxExpectWidth) resultList.add(it)
            }
            if (resultList.isEmpty()) return when (inputParams.strategy) {
                Strategy.COLUMN_COUNT_FIRST -> initDisplayInfoList.last()

                Strategy.COLUMN_WIDTH_FIRST -> initDisplayInfoList.first()
            }
            return when (inputParams.strategy) {
                Strategy.COLUMN_COUNT_FIRST -> resultList.last()
                Strategy.COLUMN_WIDTH_FIRST -> resultList.first()
            }
        }
    }

    //获取相册首页展示网格模式 argus(dp)
    fun buildAlbumGridDisplayInfoRequest(width: Int): GalleryInputParams? {
        // Unlike the people and pinned builders, the width here is taken as dp with no conversion.
        val outPadding = getPinnedOutPadding(width)
        val padding = getPinnedPaddingInner(width)
        val inputParams = GalleryInputParams()
        inputParams.columnSpacing = padding
        inputParams.totalWidth = (width - outPadding * 2)
        when (width) {
            in Int.MIN_VALUE..BREAKPOINT_L_LARGE -> {
                inputParams.minExpectColumn = 2
                inputParams.maxExpectColumn = 2
                inputParams.minExpectWith = 174
                inputParams.maxExpectWidth = 174
            }

            in BREAKPOINT_L_LARGE..BREAKPOINT_L_MEDIUM -> {
                // Example 600 dp: total 544, spacing 20; 3 columns → 504 / 3 = 168 fits 158..174,
                // 4 columns → 484 / 4 = 121 does not, so 3 columns at 168 are chosen.
                inputParams.minExpectColumn = 3
                inputParams.maxExpectColumn = 4
                inputParams.minExpectWith = 158
                inputParams.maxExpectWidth = 174
            }

            in BREAKPOINT_L_MEDIUM..BREAKPOINT_L_EXTRA_LARGE -> {
                // Example 1000 dp: paddings 40 and 24, total 920; 4 columns → (920 − 72) / 4 = 212
                // misses the exact 206, so the fallback returns 4 columns at 212.
                inputParams.minExpectColumn = 4
                inputParams.maxExpectColumn = 4
                inputParams.minExpectWith = 206
                inputParams.maxExpectWidth = 206
            }

            else -> {
                inputParams.minExpectColumn = 6
                inputParams.maxExpectColumn = 6
                inputParams.minExpectWith = 172
                inputParams.maxExpectWidth = 172
            }
        }
        return inputParams
    }

    //获取相册首页展示Linear模式  argues(dp)
    fun buildAlbumLinearDisplayInfoRequest(width: Int): GalleryInputParams? {
        val outPadding = getPinnedOutPadding(width)
        val padding = getPinnedPaddingInner(width)
        val inputParams = GalleryInputParams()
        inputParams.columnSpacing = padding
        inputParams.totalWidth = (width - outPadding * 2)
        when (width) {
            in Int.MIN_VALUE..BREAKPOINT_L_LARGE -> {
                // One column takes the whole usable width: 393 dp gives 349, one off the 348
                // expected, so the fallback returns 1 column at 349.
                inputParams.minExpectColumn = 1
                inputParams.maxExpectColumn = 1
                inputParams.minExpectWith = 348
                inputParams.maxExpectWidth = 348
            }

            in BREAKPOINT_L_LARGE..BREAKPOINT_L_MEDIUM -> {
                // Example 700 dp: total 644, spacing 20; 2 columns → 624 / 2 = 312 fits 225..335,
                // 3 columns → 604 / 3 = 201 does not, so 2 columns at 312.
                inputParams.minExpectColumn = 2
                inputParams.maxExpectColumn = 3
                inputParams.minExpectWith = 225
                inputParams.maxExpectWidth = 335
            }

            in BREAKPOINT_L_MEDIUM..BREAKPOINT_L_EXTRA_LARGE -> {
                inputParams.minExpectColumn = 3
                inputParams.maxExpectColumn = 3
                inputParams.minExpectWith = 282
                inputParams.maxExpectWidth = 282
            }

            else -> {
                inputParams.minExpectColumn = 4
                inputParams.maxExpectColumn = 4
                inputParams.minExpectWith = 270
                inputParams.maxExpectWidth = 270
            }
        }
        return inputParams
    }

    /**
     * 获取pinned的显示
     * globalLayout分割参数设置
     */
    fun buildPinnedGalleryDisplayInfoRequest(widthPx: Int): GalleryInputParams? {
        // Converted from px like the people request; the ranges below are dp.
        val displayWidth = ConvertUtils.px2dp(widthPx)
        val outPadding = getPinnedOutPadding(displayWidth)
        val padding = getPinnedPaddingInner(displayWidth)
        val inputParams = GalleryInputParams()
        inputParams.columnSpacing = padding

        inputParams.totalWidth = displayWidth - outPadding * 2
        when (displayWidth) {
            in Int.MIN_VALUE..BREAKPOINT_L_LARGE -> {
                inputParams.minExpectColumn = 3
                inputParams.maxExpectColumn = 3
                inputParams.minExpectWith = 108
                inputParams.maxExpectWidth = 108
            }

            in BREAKPOINT_L_LARGE..BREAKPOINT_L_MEDIUM -> {
                // Example 600 dp: total 544, spacing 20; 4 columns → 121, just under 122, and 5 →
                // 92, so nothing fits and COLUMN_WIDTH_FIRST returns 4 columns at 121.
                inputParams.minExpectColumn = 4
                inputParams.maxExpectColumn = 5
                inputParams.minExpectWith = 122
                inputParams.maxExpectWidth = 127
            }

            in BREAKPOINT_L_MEDIUM..BREAKPOINT_L_EXTRA_LARGE -> {
                inputParams.minExpectColumn = 7
                inputParams.maxExpectColumn = 7
                inputParams.minExpectWith = 107
                inputParams.maxExpectWidth = 107
            }

            else -> {
                // Example 1200 dp: total 1120, spacing 24; 9 columns → (1120 − 192) / 9 = 103, not
                // 107, so the fallback returns 9 columns at 103.
                inputParams.minExpectColumn = 9
                inputParams.maxExpectColumn = 9
                inputParams.minExpectWith = 107
                inputParams.maxExpectWidth = 107
            }
        }
        return inputParams
    }

    /**
     * Tie-break when several column counts, or none, match the accepted width range:
     * COLUMN_COUNT_FIRST takes the largest count tried, COLUMN_WIDTH_FIRST the smallest;
     * GalleryInputParams defaults to the latter.
     */
    enum class Strategy {
        COLUMN_COUNT_FIRST,
        COLUMN_WIDTH_FIRST
    }

    /**
     * 计算列数与列宽的输入参数
     */
    data class GalleryInputParams(
        var columnSpacing: Int = 0,
        var minExpectColumn: Int = 0,
        var maxExpectColumn: Int = 0,
        var totalWidth: Int = 0,
        var minExpectWith: Int = 0,
        var maxExpectWidth: Int = 0,
        val strategy: Strategy = Strategy.COLUMN_WIDTH_FIRST
    )

    /**
     * ClassDescription:column on col for gallery, default value is three col
     */
    data class GalleryDisplayInfo(
        val columnCount: Int = 3,
        val columnWidth: Int = 100
    )
}
