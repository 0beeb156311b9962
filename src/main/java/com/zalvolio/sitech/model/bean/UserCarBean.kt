package com.zalvolio.sitech.model.bean

/**
 * data is a list of UserCarBeanV3 entries with inherited code and message.
 */
class UserCarBean(val data: List<UserCarBeanV3>) : BaseBean()
