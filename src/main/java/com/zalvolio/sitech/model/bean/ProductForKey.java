/*
 * Models a product list response: a code and message string beside a Data object that holds a list
 * of Shop entries, a list of strings and an int total. Each Shop may point to one SpuPromotionVO.
 * Data, Shop and SpuPromotionVO are non-static inner classes, so instantiating them directly needs
 * a ProductForKey instance, as in outer.new Shop(). ProductForKeyContent reuses ProductForKey.Shop
 * to group shops under a view type. All fields are plain storage, and nothing is computed or
 * checked.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class ProductForKey  {

    /**
     * Kept as a String, so compare it with equals rather than against an int.
     */
    private String code;
    private Data data;
    private String message;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The shopList javadoc sits below the field it describes, and its sample shows no
     * hightlightList, which is the extra field declared after it.
     */
    public class Data {
        private List<Shop> shopList;
        /**
         * shopList : [{"img":"xxxxxx","price":"xxxxxx","realPrice":"xxxxxx","skuNo":"xxxxxx","spuExName":"xxxxxx","spuName":"xxxxxx","spuNo":"xxxxxx","spuPromotionVO":{"adwords":"xxxxxx","appUrl":"xxxxxx","discount":"xxxxxx","pcUrl":"xxxxxx","promotionId":"xxxxxx","skuNo":"xxxxxx","spuNo":"xxxxxx","tag":"xxxxxx","type":"xxxxxx"},"viewType":"xxxxxx"}]
         * total : xxxxxx
         */



        private List<String> hightlightList;
        /**
         * Holds the count as an int, while shopList carries only the items set on it; this class
         * does not keep the two in step.
         */
        private int total;

        public List<String> getHightlightList() {
            return hightlightList;
        }

        public List<Shop> getShopList() {
            return shopList;
        }

        public int getTotal() {
            return total;
        }


        public void setHightlightList(List<String> hightlightList) {
            this.hightlightList = hightlightList;
        }

        public void setShopList(List<Shop> shopList) {
            this.shopList = shopList;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Holds one product row; its first nine fields follow the sample keys, while haveProm,
     * isVirtual and bgColorResId have no key in that sample.
     */
    public class Shop {
        /**
         * img : xxxxxx
         * price : xxxxxx
         * realPrice : xxxxxx
         * skuNo : xxxxxx
         * spuExName : xxxxxx
         * spuName : xxxxxx
         * spuNo : xxxxxx
         * spuPromotionVO : {"adwords":"xxxxxx","appUrl":"xxxxxx","discount":"xxxxxx","pcUrl":"xxxxxx","promotionId":"xxxxxx","skuNo":"xxxxxx","spuNo":"xxxxxx","tag":"xxxxxx","type":"xxxxxx"}
         * viewType : xxxxxx
         */

        private String img;
        /**
         * price is a double but realPrice is a String, so the two cannot be compared without
         * parsing realPrice.
         */
        private double price;
        private String realPrice;
        private String skuNo;
        private String spuExName;
        private String spuName;
        private String spuNo;
        /**
         * A nullable reference that stays null until set, so callers reading promotion fields must
         * check it first.
         */
        private SpuPromotionVO spuPromotionVO;
        /**
         * Same kind of int as ProductForKeyContent.viewType; this class does not tie the two
         * together.
         */
        private int viewType;

        /**
         * An int flag read and written only through its own getter and setter; no method here
         * derives it from spuPromotionVO.
         */
        private int haveProm;

        public int getHaveProm() {
            return haveProm;
        }

        public void setHaveProm(int haveProm) {
            this.haveProm = haveProm;
        }
        /*图片背景设置*/
        private int isVirtual;
        /**
         * Stored as a plain int with no lookup here; it reads 0 until setBgColorResId runs.
         */
        private int bgColorResId;

        public int getIsVirtual() {
            return isVirtual;
        }

        public int getBgColorResId() {
            return bgColorResId;
        }

        public void setIsVirtual(int isVirtual) {
            this.isVirtual = isVirtual;
        }

        public void setBgColorResId(int bgColorResId) {
            this.bgColorResId = bgColorResId;
        }

        /*图片背景设置*/

        public String getImg() {
            return img;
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

        public SpuPromotionVO getSpuPromotionVO() {
            return spuPromotionVO;
        }

        public int getViewType() {
            return viewType;
        }

        public void setImg(String img) {
            this.img = img;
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

        public void setSpuPromotionVO(SpuPromotionVO spuPromotionVO) {
            this.spuPromotionVO = spuPromotionVO;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Holds one promotion; its nine fields follow the sample keys, with discount as a double,
     * promotionId and type as ints, and the rest as Strings.
     */
    public class SpuPromotionVO {
        /**
         * adwords : xxxxxx
         * appUrl : xxxxxx
         * discount : xxxxxx
         * pcUrl : xxxxxx
         * promotionId : xxxxxx
         * skuNo : xxxxxx
         * spuNo : xxxxxx
         * tag : xxxxxx
         * type : xxxxxx
         */

        private String adwords;
        private String appUrl;
        /**
         * A double, so fractional discounts keep their decimals; no range or meaning is enforced
         * here.
         */
        private double discount;
        private String pcUrl;
        private int promotionId;
        /**
         * Repeats skuNo and spuNo from the owning Shop; nothing here checks that the two pairs
         * agree.
         */
        private String skuNo;
        private String spuNo;
        private String tag;
        private int type;

        public String getAdwords() {
            return adwords;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public double getDiscount() {
            return discount;
        }

        public String getPcUrl() {
            return pcUrl;
        }

        public int getPromotionId() {
            return promotionId;
        }

        public String getSkuNo() {
            return skuNo;
        }

        public String getSpuNo() {
            return spuNo;
        }

        public String getTag() {
            return tag;
        }

        public int getType() {
            return type;
        }

        public void setAdwords(String adwords) {
            this.adwords = adwords;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setPcUrl(String pcUrl) {
            this.pcUrl = pcUrl;
        }

        public void setPromotionId(int promotionId) {
            this.promotionId = promotionId;
        }

        public void setSkuNo(String skuNo) {
            this.skuNo = skuNo;
        }

        public void setSpuNo(String spuNo) {
            this.spuNo = spuNo;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
