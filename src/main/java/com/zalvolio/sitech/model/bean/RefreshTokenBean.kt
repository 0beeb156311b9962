/*
 * Response wrapper carrying a RefreshTokenBeanV1 payload with the inherited code and message.
 */
package com.zalvolio.sitech.model.bean

class RefreshTokenBean(val data: RefreshTokenBeanV1) : BaseBean()
