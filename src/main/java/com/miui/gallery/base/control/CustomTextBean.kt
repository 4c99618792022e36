/*
 * A language and text pair compared by value: equals and hashCode both use the two fields, so
 * equal beans always hash alike.
 */
package com.miui.gallery.base.control

class CustomTextBean {
    /**
     * Reading either field before it is assigned throws, and that includes calls to equals,
     * hashCode and toString.
     */
    lateinit var language: String
    lateinit var text: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomTextBean) return false

        if (language != other.language) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        var result = language.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomTextBean(language=$language, text=$text)"
    }
}
