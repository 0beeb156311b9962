/*
 * Response wrapper carrying a Credentials payload with the inherited code and message.
 */
package com.zalvolio.sitech.model.bean

class CredentialsBean(val data: Credentials): BaseBean() {
}
