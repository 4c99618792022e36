/*
 * Exposes two face-cluster operations on the "face_cluster" ability. Each takes a JSON string and
 * returns either a similarity score or a merge result. Both public calls go through requestMethod.
 * It creates a request, sets the method header and lets a companion-object filler put the JSON
 * into the body. It then executes the request and hands the response to a reader, whose untyped
 * value the caller casts back.
 */
package com.xiaomi.taiyi.api.facecluster

import android.content.Context
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.core.AIAbility
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

class FaceClusterAbility(context: Context) : AIAbility(context, "face_cluster") {

    fun getClusterSimilarityByJson(jsonSource: String): Float {
        // The cast to Float holds because readSimilarity always yields a Float, falling back to
        // 0.0 when the response has no "similarity" value.
        return requestMethod(
            "getClusterSimilarity",
            { req -> fillSimilarityRequest(jsonSource, req) },
            ::readSimilarity,
        ) as Float
    }

    fun mergeTwoClusterByJson(jsonSource: String): String? {
        return requestMethod(
            "mergeTwoCluster",
            { req -> fillMergeRequest(jsonSource, req) },
            ::readMergeResult
        ) as String?
    }

    /**
     * The method header is set before fillReq runs, so fillers only write body fields. The
     * reader's value is what gets returned, while the log records only the response and spec
     * codes.
     */
    fun requestMethod(methodName: String, fillReq: (AIRequest) -> Unit, readResp: (AIResponse) -> Any?) :  Any? {
        val req = createRequest()
        req.headers.method = methodName

        fillReq(req)
        val resp = execute(req)
        val ret = readResp(resp)
        SdkLog.i(TAG, "work $methodName. code: ${resp.code} spec: ${resp.body.specCode}")
        return ret
    }

    companion object  {
        private fun fillSimilarityRequest(similarityJsonSource: String, request: AIRequest) {
            request.body.jsonSource = similarityJsonSource
        }

        private fun fillMergeRequest(mergeJsonSource: String, request: AIRequest) {
            request.body.jsonSource = mergeJsonSource
        }

        private fun readSimilarity(response: AIResponse): Float {
            return response.body.getFloat("similarity", 0.0f)
        }

        private fun readMergeResult(response: AIResponse): String {
            return response.body.jsonResult
        }
    }

    override fun apiLevel(): Int {
        return 100
    }

}
