/*
 * Describes how a widget subtitle is drawn: its text, size and unit, color, line and letter
 * spacing, font, alpha and placement. Companion factories choose values by template type and
 * widget size, take text sizes from FontConfig, and fill a SubtitleBuilder whose build() copies
 * its fields into a new config. The companion also reshapes raw subtitle text: format rewrites
 * year-season and date text, and extractYear and extractSeason take a year or season from a photo
 * timestamp or from fallback text. Several fields stay mutable after build, and equals and
 * hashCode cover all of them.
 */
package com.miui.gallery.gallerywidget.recommend.effect

import android.graphics.Color
import android.util.TypedValue
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.card.scenario.DateUtils
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig
import com.miui.gallery.gallerywidget.recommend.template.TemplateType
import com.miui.gallery.util.ConvertUtils

class SubtitleConfig(builder: SubtitleBuilder) {
    companion object {
        /**
         * Unlike the other factories, this uses pixel units and 0.6 alpha. The run block returns
         * the builder in both branches, so 4x4 widgets get TOP_BELOW with 8dp spacing while other
         * sizes keep NONE and 0.
         */
        fun emptyStatus(text: String, widgetSize: IWidgetProviderConfig.WidgetSize): SubtitleConfig {
            return SubtitleBuilder()
                .text(text)
                .textSize(FontConfig.getSubtitleTextSize(TemplateType.EMPTY, widgetSize))
                .textSizeUnit(TypedValue.COMPLEX_UNIT_PX)
                .textColor(Color.pack(Color.WHITE))
                .fontFamily("mipro-regular")
                .run {
                    if (widgetSize == IWidgetProviderConfig.WidgetSize.SIZE_4_4) {
                        location(SubtitleLocation.TOP_BELOW)
                        locationSpacing(ConvertUtils.dp2px(8))
                    } else {
                        this
                    }
                }
                .alpha(0.6f)
                .build()
        }

        /**
         * No location is set, so it stays NONE although an 8dp spacing is given.
         */
        fun corner(text: String, widgetSize: IWidgetProviderConfig.WidgetSize): SubtitleConfig {
            return SubtitleBuilder()
                .text(text)
                .textSize(FontConfig.getSubtitleTextSize(TemplateType.CORNER, widgetSize))
                .textSizeUnit(FontConfig.textTypedValue)
                .fontFamily("mipro-semibold")
                .locationSpacing(ConvertUtils.dp2px(8))
                .build()
        }

        fun centerTop(text: String, widgetSize: IWidgetProviderConfig.WidgetSize): SubtitleConfig {
            return SubtitleBuilder()
                .text(text)
                .textSize(FontConfig.getSubtitleTextSize(TemplateType.CENTER_TOP, widgetSize))
                .textSizeUnit(FontConfig.textTypedValue)
                .fontFamily("mipro-semibold")
                .location(SubtitleLocation.TOP_ABOVE)
                .locationSpacing(ConvertUtils.dp2px(8))
                .build()
        }

        fun center(text: String, widgetSize: IWidgetProviderConfig.WidgetSize, year: Boolean = false): SubtitleConfig {
            return centerBuilder(text, widgetSize, year).build()
        }

        /**
         * Same as center with year false, with one line set explicitly on the returned builder.
         */
        fun centerAnnual(text: String, widgetSize: IWidgetProviderConfig.WidgetSize): SubtitleConfig {
            return centerBuilder(text, widgetSize, false).maxLines(1).build()
        }

        /**
         * Location depends on size: 2x2 gets NONE, 4x2 gets both sides unless year is set, 2x3
         * goes below the center with 36dp spacing, and every other size gets CENTER_BOTTOM. year
         * also goes to FontConfig for the text size. It returns the builder unbuilt so callers
         * such as centerAnnual can adjust it.
         */
        fun centerBuilder(text: String, widgetSize: IWidgetProviderConfig.WidgetSize, year: Boolean): SubtitleBuilder {
            return SubtitleBuilder()
                .text(text)
                .textSize(FontConfig.getSubtitleTextSize(TemplateType.CENTER, widgetSize, year))
                .textSizeUnit(FontConfig.textTypedValue)
                .fontFamily("mipro-demibold")
                .location(
                    when(widgetSize) {
                        IWidgetProviderConfig.WidgetSize.SIZE_2_2 -> SubtitleLocation.NONE
                        IWidgetProviderConfig.WidgetSize.SIZE_4_2 -> if (year) SubtitleLocation.NONE else SubtitleLocation.CENTER_BOTH_SIDES
                        IWidgetProviderConfig.WidgetSize.SIZE_2_3 -> SubtitleLocation.CENTER_BELOW
                        else -> SubtitleLocation.CENTER_BOTTOM
                    }
                )
                .run {
                    if (widgetSize == IWidgetProviderConfig.WidgetSize.SIZE_2_3) {
                        locationSpacing(ConvertUtils.dp2px(36))
                    } else {
                        this
                    }
                }.letterSpacing(0.7f)
        }

        // Shortens year-season text and turns date (range) text into a slash-separated form
        fun format(text: String): String {
            var value = text
            // matches needs the whole text to fit the pattern, and year-season is tried before
            // date; text fitting neither pattern is returned unchanged.
            if (text.matches(Regex(SubtitleRegex.REGEX_TYPE_YEAR_SEASON.regex))) {
                value = value.replace("\u5e74", "")
            } else if (text.matches(Regex(SubtitleRegex.REGEX_TYPE_DATE.regex))) {
                // Splits at the range separator, which the pattern allows at most once, so there
                // are one or two pieces. Each unit character becomes '/', a trailing '/' and empty
                // pieces are dropped, and two pieces are rejoined with '-'. For example, a range
                // from 2020/3/1 to 2020/5 comes out as 2020/3/1-2020/5, while a single date gives
                // only its own piece.
                value = value.split(Regex("\u81f3|-"))
                    .map { it.replace(Regex("\u5e74|\u6708|\u65e5"), "/") }
                    .map { if (it.endsWith("/")) it.substring(0, it.length - 1) else it }
                    .filter { it.isNotEmpty() }
                    .run {
                        if (size == 2) {
                            get(0) + "-" + get(1)
                        } else {
                            get(0)
                        }
                    }
            }
            return value
        }

        /**
         * A positive timestamp goes to DateUtils.getYearLocale; zero or a negative value falls
         * back to the first four-digit run in defaultValue. The result is cut to four characters
         * and is empty when nothing is found, so dateTaken 0 with defaultValue "Trip 2019" gives
         * "2019".
         */
        fun extractYear(dateTaken: Long, defaultValue: String): String {
            val year = if (dateTaken > 0) {
                DateUtils.getYearLocale(dateTaken)
            } else {
                Regex(SubtitleRegex.REGEX_TYPE_YEAR.regex).find(defaultValue)?.value
            }
            return year?.take(4) ?: ""
        }

        fun extractSeason(dateTaken: Long, defaultValue: String): String {
            val resource = GalleryApp.sGetAndroidContext().resources
            val seasons = resource.getStringArray(R.array.season)
            var season = if (dateTaken > 0) {
                seasons.getOrNull(DateUtils.getSeason(dateTaken))
            } else {
                null
            }
            if (season == null) {
                season = seasons.firstOrNull { defaultValue.contains(it) }
            }
            return season?.replace("\u5b63", "") ?: ""
        }
    }

    val text = builder.text

    /**
     * textSize, minTextSize, lineSpacing, letterSpacing, location and locationSpacing are var, so
     * callers may change them after build.
     */
    var textSize = builder.textSize
    var minTextSize = builder.minTextSize
    val textSizeUnit = builder.textSizeUnit

    /**
     * Packed long from Color.pack, not an int color.
     */
    val textColor = builder.textColor

    val maxLines = builder.maxLines
    var lineSpacing = builder.lineSpacing
    val lineMaxLength = builder.lineMaxLength

    var letterSpacing = builder.letterSpacing

    /**
     * Readable everywhere but assignable only inside this class.
     */
    var fontFamily = builder.fontFamily
        private set

    val alpha = builder.alpha

    var location = builder.location

    var locationSpacing = builder.locationSpacing

    /**
     * Placement of the subtitle relative to other content; NONE is the builder default.
     */
    enum class SubtitleLocation {
        TOP_ABOVE, CENTER_ABOVE, BOTTOM_ABOVE,
        TOP_BELOW, CENTER_BELOW, BOTTOM_BELOW,
        CENTER_BOTH_SIDES,CENTER_BOTTOM,
        NONE;

        fun isBothSides() = this == CENTER_BOTH_SIDES

        fun isNone() = this == NONE
    }

    /**
     * Used with matches, which tests the whole string, and with find. The date pattern accepts one
     * date or a range with a single separator: each part is a four-digit year with an optional
     * number 1-12 and an optional number 1-31, each followed by its marker character.
     */
    enum class SubtitleRegex(val regex: String) {
        REGEX_TYPE_YEAR("(\\d{4})"),
        REGEX_TYPE_YEAR_SEASON("(\\d{4}\u5e74)(\u6625|\u590f|\u79cb|\u51ac)(\u5b63)?"),
        REGEX_TYPE_DATE("(\\d{4}\u5e74)([1-9]\u6708|1[0-2]\u6708)?(([1-9]|[1-2][0-9]|3[0-1])\u65e5)?(\u81f3|-)?(\\d{4}\u5e74)?([1-9]\u6708|1[0-2]\u6708)?(([1-9]|[1-2][0-9]|3[0-1])\u65e5)?")
    }

    /**
     * Compares every field copied from the builder, including the mutable ones, so two configs are
     * equal only while their current values match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SubtitleConfig
        if (text != other.text) return false
        if (textSize != other.textSize) return false
        if (minTextSize != other.minTextSize) return false
        if (textSizeUnit != other.textSizeUnit) return false
        if (textColor != other.textColor) return false
        if (maxLines != other.maxLines) return false
        if (lineMaxLength != other.lineMaxLength) return false
        if (lineSpacing != other.lineSpacing) return false
        if (letterSpacing != other.letterSpacing) return false
        if (fontFamily != other.fontFamily) return false
        if (alpha != other.alpha) return false
        if (location != other.location) return false
        if (locationSpacing != other.locationSpacing) return false
        return true
    }

    /**
     * Combines the same fields as equals with the multiplier 31; Int fields are added directly
     * rather than through hashCode().
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + textSize.hashCode()
        result = 31 * result + minTextSize.hashCode()
        result = 31 * result + textSizeUnit
        result = 31 * result + textColor.hashCode()
        result = 31 * result + maxLines
        result = 31 * result + lineMaxLength
        result = 31 * result + lineSpacing
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + fontFamily.hashCode()
        result = 31 * result + alpha.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + locationSpacing
        return result
    }

    /**
     * Fluent builder in which each setter stores its value and returns this. minTextSize,
     * lineMaxLength and lineSpacing have no setter here, so built configs get 10f, 0 and 0 for
     * them. Other defaults are 10sp white text on one line, an empty font family, full alpha,
     * location NONE and zero spacing.
     */
    class SubtitleBuilder {
        var text = ""
            private set
        var textSize = 10f
            private set
        var minTextSize = 10f
            private set
        var textSizeUnit = TypedValue.COMPLEX_UNIT_SP
            private set
        var textColor = Color.pack(Color.WHITE)
            private set
        var maxLines = 1
            private set
        val lineSpacing = 0
        var lineMaxLength = 0
            private set
        var letterSpacing = 0f
            private set
        var fontFamily = ""
            private set
        var alpha = 1f
            private set
        var location = SubtitleLocation.NONE
            private set
        var locationSpacing = 0
            private set

        fun text(text: String): SubtitleBuilder {
            this.text = text
            return this
        }

        fun textSize(textSize: Float): SubtitleBuilder {
            this.textSize = textSize
            return this
        }

        fun textSizeUnit(textSizeUnit: Int): SubtitleBuilder {
            this.textSizeUnit = textSizeUnit
            return this
        }

        fun textColor(textColor: Long): SubtitleBuilder {
            this.textColor = textColor
            return this
        }

        fun maxLines(maxLines: Int): SubtitleBuilder {
            this.maxLines = maxLines
            return this
        }

        fun letterSpacing(letterSpacing: Float): SubtitleBuilder {
            this.letterSpacing = letterSpacing
            return this
        }

        fun fontFamily(fontFamily: String): SubtitleBuilder {
            this.fontFamily = fontFamily
            return this
        }

        fun alpha(alpha: Float): SubtitleBuilder {
            this.alpha = alpha
            return this
        }

        fun location(location: SubtitleLocation): SubtitleBuilder {
            this.location = location
            return this
        }

        fun locationSpacing(locationSpacing: Int): SubtitleBuilder {
            this.locationSpacing = locationSpacing
            return this
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can be
         * built more than once.
         */
        fun build(): SubtitleConfig {
            return SubtitleConfig(this)
        }
    }
}
