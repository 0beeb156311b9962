/*
 * Serializable credentials whose client fields are fixed at construction, while the access,
 * refresh and command tokens stay mutable and null until set.
 */
package com.zalvolio.sitech.model.bean

import java.io.Serializable

class Credentials(val clientExpiresIn: Int = 0, val clientCredential: String = "") : Serializable {

    var accessToken: String? = null

    var expiresIn: String? = null

    var refreshToken: String? = null

    var cmdTokenDTO: CmdBean? = null

}
