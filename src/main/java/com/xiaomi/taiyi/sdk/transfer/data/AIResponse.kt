/*
 * Wraps the reply to an AIRequest as a parcelable transfer. The request id lives in the headers,
 * while the result code, ability binder and shared-memory settings live in the body. Factories in
 * the companion object build a response from a request or from a context. The request-based ones
 * copy the request's id, shared-memory flag and memory pool. A code of zero marks success.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.xiaomi.taiyi.sdk.transfer.core.IAIAbility

class AIResponse : AITransfer {

    val requestId: String
        get() {
            return headers.getRequestId()
        }

    private fun setRequestId(requestId: String) {
        headers.setRequestId(requestId)
    }

    var code: Int
        get() {
            return body.getErrorCode()
        }
        set(value) {
            body.setErrorCode(value)
        }

    /**
     * Only a code of 0 counts as success, so any other value, including a negative one, means
     * failure.
     */
    val isSuccessful: Boolean
        get() = code == 0

    /**
     * get ai ability from the body, or null if none is set
     */
    fun getAbility(): IAIAbility? {
        // The ability travels as a raw binder under the "ai_ability" key and is wrapped back into
        // an IAIAbility proxy when read, and a missing binder yields null.
        val binder = body.getBinder("ai_ability", null)
        return if (binder != null)
            IAIAbility.Stub.asInterface(binder)
        else
            null
    }

    fun setAbility(ability: IAIAbility?) {
        // A null ability stores a null binder under the same key that getAbility reads.
        body.putBinder("ai_ability", ability?.asBinder())
    }

    override fun toString(): String {
        return "AIResponse{" +
                "\nid = " + requestId +
                ", \nheaders = " + headers +
                ", \nbody = " + body +
                '\n' +
                '}'
    }

    private constructor() : super()

    private constructor(context: Context) : super(context)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The reply takes the request's id and shared-memory flag so it matches that request, and a
     * null memory pool leaves the body's own pool unchanged.
     */
    private constructor(request: AIRequest) : this() {
        setRequestId(request.requestId)
        body.setShareMemoryState(request.body.isShareMemoryEnable)
        request.body.memoryPool?.run {
            body.setMemoryPool(this)
        }
    }

    /**
     * This copies the same fields as the request-only constructor, after the headers are built
     * from the context.
     */
    private constructor(context: Context, request: AIRequest) : this(context) {
        setRequestId(request.requestId)
        body.setShareMemoryState(request.body.isShareMemoryEnable)
        request.body.memoryPool?.run {
            body.setMemoryPool(this)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AIResponse> {
        override fun createFromParcel(parcel: Parcel): AIResponse {
            return AIResponse(parcel)
        }

        override fun newArray(size: Int): Array<AIResponse?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun create(request: AIRequest): AIResponse {
            return AIResponse(request)
        }

        @JvmStatic
        fun create(request: AIRequest, code: Int): AIResponse {
            // The code is set after the request fields are copied, so create(request, 0) gives a
            // response whose isSuccessful is true.
            return AIResponse(request).apply {
                this.code = code
            }
        }

        @JvmStatic
        fun create(context: Context): AIResponse {
            // No request is given here, so no request id is copied into the headers.
            return AIResponse(context)
        }

        @JvmStatic
        fun create(context: Context, request: AIRequest): AIResponse {
            return AIResponse(context, request)
        }
    }
}
