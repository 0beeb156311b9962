/*
 * Response wrapper pairing a CarBeanV2 payload with the inherited code and message.
 */
package com.zalvolio.sitech.model.bean

class CarBean(val data: CarBeanV2) : BaseBean()
