/*
 * Response wrapper carrying a CarCommandV1 payload alongside the inherited code and message.
 */
package com.zalvolio.sitech.model.bean

import com.zalvolio.sitech.model.carcontrol.CarCommandV1

class CarCommand(val data: CarCommandV1) : BaseBean()
