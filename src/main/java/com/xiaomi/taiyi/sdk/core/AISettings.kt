package com.xiaomi.taiyi.sdk.core

import android.os.Bundle
import com.xiaomi.taiyi.sdk.core.track.TrackSettings

/**
 * How an AIAbility talks to its AI: the client id its sessions run under (null keeps the
 * "package:pid" one of the headers), whether a local (in-process) load is preferred, whether
 * data goes through shared memory, the track policy, the size of the shared-memory pool, and
 * extra values copied into every request body.
 */
class AISettings(
    val clientId: String?,
    val localAffinity: Boolean,
    val shareMemory: Boolean,
    val track: TrackSettings,
    val poolSize: Int,
    val extras: Bundle?
)
