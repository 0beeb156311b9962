/*
 * Maps a hot-product response: a string code and message plus a data list whose elements are
 * ProductForKey.Shop items from another bean class. The nested Data class declares its own product
 * fields: image, a virtual flag, a double price, a string realPrice and several SPU/SKU strings.
 * The types hold no logic beyond getters and setters.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class HotProduct {
    private String code;
    private String message;
    /**
     * The payload is a list of ProductForKey.Shop; it stays null until setData runs, and the
     * reference is stored and returned as is.
     */
    private List<ProductForKey.Shop> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ProductForKey.Shop>  getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(List<ProductForKey.Shop>  data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing HotProduct instance.
     */
    public class Data{

        private String img;
        /**
         * An int flag whose allowed values the code does not restrict.
         */
        private int isVirtual;
        /**
         * price is a double while realPrice is a String, and the two are set independently with no
         * conversion between them.
         */
        private double price;
        private String realPrice;
        private String skuNo;
        private String spuExName;
        private String spuName;
        private String spuNo;
        private String spuPromotionVO;

        public String getImg() {
            return img;
        }

        public int getIsVirtual() {
            return isVirtual;
        }

        public double getPrice() {
            return price;
        }

        public String getRealPrice() {
            return realPrice;
        }

        public String getSkuNo() {
            return skuNo;
        }

        public String getSpuExName() {
            return spuExName;
        }

        public String getSpuName() {
            return spuName;
        }

        public String getSpuNo() {
            return spuNo;
        }

        public String getSpuPromotionVO() {
            return spuPromotionVO;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIsVirtual(int isVirtual) {
            this.isVirtual = isVirtual;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setRealPrice(String realPrice) {
            this.realPrice = realPrice;
        }

        public void setSkuNo(String skuNo) {
            this.skuNo = skuNo;
        }

        public void setSpuExName(String spuExName) {
            this.spuExName = spuExName;
        }

        public void setSpuName(String spuName) {
            this.spuName = spuName;
        }

        public void setSpuNo(String spuNo) {
            this.spuNo = spuNo;
        }

        public void setSpuPromotionVO(String spuPromotionVO) {
            this.spuPromotionVO = spuPromotionVO;
        }
    }
}
