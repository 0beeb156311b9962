/*
 * Generic response envelope of message, integer code and typed data; parse deserializes JSON into
 * it with Gson.
 */
package com.zalvolio.sitech.request

import com.google.gson.Gson

/**
 * 最基本的服务器通信接口返回数据
 */
class BaseRespond<T>(
    var msg: String = "",
    var code: Int = 0,
    var data: T?
) {

    companion object {
        @JvmStatic
        fun parse(json: String?): BaseRespond<*>? {
            return Gson().fromJson(json, BaseRespond::class.java)
        }
    }
}
