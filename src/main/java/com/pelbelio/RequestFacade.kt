/*
 * Static entry that hands a DeviceInfoRequest and a result callback to a new AsyncRunner's
 * runAsyncOnIo.
 */
package com.pelbelio

class RequestFacade {
    companion object {
        @JvmStatic
        fun request(
            infoRequest: DeviceInfoRequest,
            function: (LoadResult) -> Unit,
        ) {
            AsyncRunner().runAsyncOnIo(infoRequest, function)
        }
    }
}
