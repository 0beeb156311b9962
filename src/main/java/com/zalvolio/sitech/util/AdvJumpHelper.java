/*
 * Turns an AdvV2 advertisement, or a bare product or promotion id, into navigation inside the app.
 * Every entry point casts the Context to BaseActivity, so callers must pass an activity of that
 * type, and all but one route end in JumpUtil.openUrl.
 */
package com.zalvolio.sitech.util;

import android.content.Context;

import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;

import common.StringUtils;

public class AdvJumpHelper {
    /**
     * Dispatch by jump type: 1 builds the product URL from the extra info's spu and sku, 2 opens
     * the ad link unless it is empty, 3 launches ProductClassifyActivity, and any other type does
     * nothing.
     */
    public static void handleAdvJump(Context context, AdvV2 adv) {
        if (adv == null) {
            return;
        }
        if (1 == adv.getJumpType()) {
            if (adv.getExtraInfo() == null) {
                return;
            }
            // Empty defaults keep String.format supplied with values even if a getter throws.
            String spuNo = "";
            String skuNo = "";
            try {
                spuNo = adv.getExtraInfo().getSpuNo();
                skuNo = adv.getExtraInfo().getSkuNo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            JumpUtil.openUrl((BaseActivity) context, String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, spuNo, skuNo));
        } else if (2 == adv.getJumpType()) {
            if (StringUtils.isEmpty(adv.getAdLink())) {
                return;
            }
            JumpUtil.openUrl((BaseActivity) context, adv.getAdLink());
        } else if (3 == adv.getJumpType()) {
            ((BaseActivity) context).launchActivity(ProductClassifyActivity.class);
        }
    }

    public static void openProductDetail(Context context, String spuNo) {
        JumpUtil.openUrl((BaseActivity) context, String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, spuNo, ""));
    }

    public static void openPromotion(Context context, String proid) {
        JumpUtil.openUrl((BaseActivity) context, "https://mall.example/promoteSales?promotionId=" + proid);
    }
}
