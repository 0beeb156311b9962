/*
 * Response wrapper holding a UserBeanV1.CredentialBean payload plus the inherited code and
 * message.
 */
package com.zalvolio.sitech.model.bean

class CredentialBean(val data: UserBeanV1.CredentialBean): BaseBean() {
}
