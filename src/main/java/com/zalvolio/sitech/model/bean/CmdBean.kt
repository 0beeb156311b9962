/*
 * Serializable holder for a command token and its expiry, both as mutable strings.
 */
package com.zalvolio.sitech.model.bean

import java.io.Serializable

class CmdBean(var cmdToken: String, var cmdExpiresIn: String) : Serializable
