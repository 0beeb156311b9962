/*
 * Returns one product as a HotInCartBean SPU together with its SKUs, which reuse CartDataBean's
 * SKU type. A product screen and the cart therefore share these shapes.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import com.zalvolio.sitech.model.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * Response carrying one product with its SKUs.
 */
public class GoodsHttpWarpper extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private HotInCartBean.HotData.SpuBean spuInfo;
        /**
         * The SKU list is null when absent.
         */
        private List<CartDataBean.ItemsBean.SkusBean> skuList;

        public HotInCartBean.HotData.SpuBean getSpuInfo() { return spuInfo; }
        public List<CartDataBean.ItemsBean.SkusBean> getSkuList() { return skuList; }
    }
}
