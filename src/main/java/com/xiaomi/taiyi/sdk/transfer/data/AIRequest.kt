/*
 * Builds requests through companion factories, each fixing a scheme and an optional api, and
 * writes a unique request id into the headers of every newly built request. The id joins the
 * scheme, the api when it is non-empty, MY_PID and a random UUID. The public properties only read
 * header fields back.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.xiaomi.taiyi.sdk.base.utils.MY_PID
import java.util.UUID

@Suppress("MemberVisibilityCanBePrivate")
class AIRequest : AITransfer {

    val requestId
        get() = headers.requestId

    /**
     * Joins uid and pid from the headers with a colon; uid 1000 and pid 42 give "1000:42".
     */
    val uidPid
        get() = "${headers.uid}:${headers.pid}"

    val api
        get() = headers.abilityApi

    private constructor()

    private constructor(context: Context) : super(context)

    private constructor(context: Context, scheme: String, api: String? = null) : this(context) {
        // Example: scheme "ability" with api "detect" gives "ability:detect:<pid>:<uuid>"; a null
        // or empty api drops that segment, and this constructor then leaves abilityApi untouched.
        val requestId = if (api.isNullOrEmpty()) {
            "$scheme:$MY_PID:${UUID.randomUUID()}"
        } else {
            headers.abilityApi = api
            "$scheme:$api:$MY_PID:${UUID.randomUUID()}"
        }
        setRequestId(requestId)
    }

    private constructor(parcel: Parcel) : super(parcel)

    private fun setRequestId(requestId: String) {
        headers.requestId = requestId
    }

    override fun toString(): String {
        return "AIRequest{\n" +
                "id = $requestId, \n" +
                "headers = $headers, \n" +
                "body = $body\n" +
                "}"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Unparcelled requests are rebuilt through the parcel constructor, which assigns no new
     * request id.
     */
    companion object CREATOR : Parcelable.Creator<AIRequest> {
        override fun createFromParcel(parcel: Parcel): AIRequest {
            return AIRequest(parcel)
        }

        override fun newArray(size: Int): Array<AIRequest?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun create(context: Context, scheme: String, api: String? = null): AIRequest {
            return AIRequest(context, scheme, api)
        }

        @JvmStatic
        @JvmOverloads
        fun createServiceRequest(context: Context, api: String? = null): AIRequest {
            return create(context, "service", api)
        }

        /**
         * Unlike the other factories, api is non-null here, but an empty string still drops the
         * api segment from the id.
         */
        @JvmStatic
        fun createAbilityRequest(context: Context, api: String): AIRequest {
            return create(context, "ability", api)
        }

        @JvmStatic
        @JvmOverloads
        fun createProviderRequest(context: Context, api: String? = null): AIRequest {
            return create(context, "provider", api)
        }

        @JvmStatic
        @JvmOverloads
        fun createDownloadRequest(context: Context, api: String? = null): AIRequest {
            return create(context, "download", api)
        }
    }

}
