/*
 * Mutable holder for a single iccid string, which is empty by default.
 */
package com.zalvolio.sitech.model.carcontrol

class Iccid(var iccid: String = "")
