/*
 * Runs subject segmentation on an image handed over as a file descriptor through the "segment"
 * ability. segmentByFd puts the descriptor and two boolean options into the body under fixed keys
 * and executes the request. It logs the error and spec codes and returns the parcelable result, or
 * null when the response carries none.
 */
package com.xiaomi.taiyi.api.segment

import android.content.Context
import android.os.ParcelFileDescriptor
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.core.AIAbility
import com.xiaomi.taiyi.segment.data.SegmentResult

class SegmentAbility(context: Context) : AIAbility(context, "segment") {


    fun segmentByFd(fd: ParcelFileDescriptor, extractCombinedSubject: Boolean, maxAreaAsSingleSubject: Boolean): SegmentResult? {
        val request = createRequest()
        // 设置方法名为 nativeSegmentFd
        request.headers.method = "nativeSegmentFd"

        // 向请求中添加 ParcelFileDescriptor
        request.body.putParcelable("segment_fd", fd)
        request.body.putBoolean("extract_combined_subject", extractCombinedSubject)
        request.body.putBoolean("max_area_as_single_subject", maxAreaAsSingleSubject)
        // 发送请求并获取响应
        val response = execute(request)
        // The codes are only logged and not checked, so a failed call reaches the caller as the
        // null default of the read below.
        val code = response.body.errorCode
        val specCode = response.body.specCode
        SdkLog.i(TAG, "segment response code: $code, spec_code: $specCode")
        // 从响应中提取 SegmentResult 对象
        return response.body.getParcelable("segment_result", SegmentResult::class.java, null)
    }


    companion object {}

    override fun apiLevel(): Int {
        return 100
    }
}
