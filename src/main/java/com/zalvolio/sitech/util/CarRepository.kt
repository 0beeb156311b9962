/*
 * Posts a VIN to the configured Iccid endpoint through NetClient and passes a successful Iccid to
 * the caller's IccidCallback. Any request made less than two seconds after the last accepted one
 * is dropped.
 */
package com.zalvolio.sitech.util

import cn.talririx.library.net.NetClient
import com.zalvolio.sitech.model.carcontrol.Iccid
import com.zalvolio.sitech.request.BaseCallBack
import com.zalvolio.sitech.request.BaseRespond
import callback.IccidCallback
import com.zalvolio.sitech.net.config.UrlConfig
import request.ApiRequest

object CarRepository {
    fun requestIccid(vin: String? = "", commonCallBack: IccidCallback<Iccid>) {
        // 距上次请求不足2秒则忽略
        if (System.currentTimeMillis() - lastRequestTime < 2000) {
            return
        }
        // The stamp is taken when a request is accepted, not when it completes: calls at 0, 1500
        // and 2100 ms send the first and third. Dropped calls never reach the callback.
        lastRequestTime = System.currentTimeMillis()
        val apiRequest = ApiRequest(UrlConfig.getBaseUrl() + UrlConfig.apiPaths.getIccidPath())
        apiRequest.put("vin", vin)
        NetClient().post(apiRequest, IccidResponseCallback(commonCallBack))
    }

    var lastRequestTime = 0L

    class IccidResponseCallback(private val commonCallBack: IccidCallback<Iccid>) :
        BaseCallBack<Iccid>() {
        override fun onFailure(baseRespond: BaseRespond<*>?) {
            super.onFailure(baseRespond)
        }

        override fun onSuccess(result: Iccid, msg: String?) {
            commonCallBack.onResult(result)
        }
    }
}
