/*
 * Base parcelable that carries a headers object and a body object, and AIResponse builds on it.
 * Fresh instances create empty parts, with the headers optionally built from a Context. Parcel
 * instances rebuild both parts from the stream. Writing and reading must keep the same order:
 * headers first, then body.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable

open class AITransfer : Parcelable {
    lateinit var headers: AIHeaders
        internal set
    lateinit var body: AIBody
        internal set

    constructor() {
        headers = AIHeaders()
        body = AIBody()
    }

    constructor(context: Context) {
        headers = AIHeaders(context)
        body = AIBody()
    }

    override fun writeToParcel(dest: Parcel, flag: Int) {
        // The headers go before the body, and readFromParcel reads them in this same order, so
        // changing the order on one side breaks both fields.
        dest.writeParcelable(headers, flag)
        dest.writeParcelable(body, flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    fun readFromParcel(parcel: Parcel) {
        // This class's own loader is passed so the nested AIHeaders and AIBody types can be found
        // when they are recreated.
        val classLoader = AITransfer::class.java.classLoader
        // API 33 added the typed readParcelable overload, and older versions use the untyped one,
        // which is deprecated from API 33. A null entry falls back to an empty instance so both
        // lateinit fields are always set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            headers = parcel.readParcelable(classLoader, AIHeaders::class.java) ?: AIHeaders()
            body = parcel.readParcelable(classLoader, AIBody::class.java) ?: AIBody()
        } else {
            headers = parcel.readParcelable<AIHeaders>(classLoader) ?: AIHeaders()
            body = parcel.readParcelable<AIBody>(classLoader) ?: AIBody()
        }
    }

    companion object CREATOR : Parcelable.Creator<AITransfer> {
        override fun createFromParcel(parcel: Parcel): AITransfer {
            return AITransfer(parcel)
        }

        override fun newArray(size: Int): Array<AITransfer?> {
            return arrayOfNulls(size)
        }
    }
}
