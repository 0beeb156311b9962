/*
 * Declares an advertisement type that inherits every field of AdvV2 unchanged.
 */
package com.zalvolio.sitech.model.bean.adv_recommend;

import java.io.Serializable;

public class AdvCommonV2 extends AdvV2 implements Serializable {
}
