/*
 * Base response shape whose code and message are serializable and default to empty strings.
 */
package com.zalvolio.sitech.model.bean

import java.io.Serializable

open class BaseBean (
        val code: String = "", val message: String = ""
): Serializable
