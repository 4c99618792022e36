/*
 * Pairs an ability binder proxy with the service that produced it and answers liveness checks that
 * never throw. isAlive needs both the binder check and the proxy's own isAlive answer, and any
 * exception, including a dead remote, becomes false.
 */
package com.xiaomi.taiyi.sdk.core.ability

import android.os.DeadObjectException
import com.xiaomi.taiyi.sdk.base.data.ServiceInfo
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.transfer.core.IAIAbility

class ServiceAbility(internal val proxy: IAIAbility, val service: ServiceInfo) {
    fun isInternal(): Boolean {
        return service.isLocal()
    }

    fun isAlive(): Boolean {
        return try {
            isBinderAlive() && proxy.isAlive()
        } catch (e: DeadObjectException) {
            SdkLog.e("ServiceAbility", "isAlive DeadObjectException! ${e.message}")
            false
        } catch (e: Throwable) {
            SdkLog.e("ServiceAbility", "isAlive Throwable! ${e.message}")
            false
        }
    }

    fun isBinderAlive(): Boolean {
        return try {
            val alive = proxy.asBinder().isBinderAlive
            // The name() result is discarded, but the call still goes through the proxy, so a peer
            // that died after the flag was read fails here and the method returns false.
            if (alive) proxy.name()
            alive
        } catch (e: DeadObjectException) {
            SdkLog.e("ServiceAbility", "isBinderAlive DeadObjectException! ${e.message}")
            false
        } catch (e: Throwable) {
            SdkLog.e("ServiceAbility", "isBinderAlive Throwable! ${e.message}")
            false
        }
    }

    companion object
}
