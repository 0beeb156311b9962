/*
 * Lists the two credential encryption methods, each paired with a lowercase string value.
 */
package com.zalvolio.sitech.app

//sdk_code 凭证加密方式
enum class CredentialsType(val value: String) {
    FACE_ID("faceid"),
    FINGERPRINT("fingerprint")
}
