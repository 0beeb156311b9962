/*
 * Response wrapper whose payload is a CmdBean, a command token with its expiry.
 */
package com.zalvolio.sitech.model.bean

class TokenClient(val data: CmdBean) : BaseBean()
