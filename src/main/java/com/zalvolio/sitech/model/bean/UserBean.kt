/*
 * Response wrapper carrying a UserBeanV1 payload with the inherited code and message.
 */
package com.zalvolio.sitech.model.bean

class UserBean(val data: UserBeanV1) : BaseBean()
