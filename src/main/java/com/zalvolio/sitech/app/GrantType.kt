package com.zalvolio.sitech.app

//sdk_code 授权类型
enum class GrantType(val value: String) {
    //授权码模式
    AUTHORIZATION_CODE("authorization_code"),

    //客户端认证
    CLIENT_CREDENTIALS("client_credentials")
}
