/*
 * Response wrapper carrying a MqttConnectInfo payload with the inherited code and message.
 */
package com.zalvolio.sitech.model.bean

class MqttConnectBean(val data: MqttConnectInfo) : BaseBean()
