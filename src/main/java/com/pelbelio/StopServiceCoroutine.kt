/*
 * Coroutine body that stops the given TaskTerminationService by calling stopSelf and ignores its
 * scope argument.
 */
package com.pelbelio

import com.pelbelio.myotp.service.TaskTerminationService
import kotlinx.coroutines.CoroutineScope

class StopServiceCoroutine(
    val serviceRef: TaskTerminationService
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        serviceRef.stopSelf()
    }
}
