/*
 * Holds a shopping cart's totals, selection flag, platform, plain items and combined-promotion
 * items, and flattens them into the ordered row list the cart view shows. conver2SkuWrapper drives
 * the flattening. It calls convItem2SkuList once for each combined-promotion item and once for all
 * plain items, then appends a separator and the invalid SKUs collected along the way.
 * convItem2SkuList wraps each SKU in a SkuWrapper carrying a row type, a per-row copy of the cart
 * totals and a trimmed copy of its item. It sends invalid SKUs into the two instance-level invalid
 * lists instead of its returned list. The nested beans ItemsBean, SkusBean, PromotionInfoBean and
 * their children hold item, SKU and promotion data.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean.CartItemBean;

import cartutil.CartSkuUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车数据对象
 */
public class CartDataBean implements Serializable {

    private double promotionalAmount;
    private int isAllSelected;
    private double sumPrice;
    private int itemCount;
    private String platform;
    /**
     * Plain cart items, converted together as one group by conver2SkuWrapper, which needs both
     * this list and unionPromotionaItems to be non-null.
     */
    private List<ItemsBean> items;
    /**
     * Combined-promotion items; conver2SkuWrapper converts each entry on its own, so each gets its
     * own type 1 header, group number and gift rows.
     */
    private List<ItemsBean> unionPromotionaItems;

    /**
     * Invalid SKU rows taken out of the combined-promotion groups; filled as a side effect of
     * convItem2SkuList and emptied at the start of every conver2SkuWrapper call.
     */
    private List<SkuWrapper> unionPromotionaItemsInva = new ArrayList<>();
    /**
     * Invalid SKU rows from the plain items, gathered the same way and placed after the
     * combined-promotion ones in the final list.
     */
    private List<SkuWrapper> promotionaItemsInva = new ArrayList<>();


    /**
     * Turns items into row wrappers. With goodsGroupType 1 (combined-promotion mode) it adds a
     * type 1 header for the item, group numbers and gift rows; with 0 (plain mode) it adds one
     * type 8 header in front. Valid SKUs become type 2 rows in the returned list, while invalid
     * ones become type 5 rows with group -1 and go to the instance's invalid lists instead. Each
     * item must have a non-null skus list.
     */
    private List<SkuWrapper> convItem2SkuList(List<ItemsBean> curItems, int goodsGroupType) {
        List<SkuWrapper> list = new ArrayList<>();
        // Gifts are keyed by skuNo, so a later present with the same skuNo replaces an earlier
        // one; since each combined-promotion item gets its own call, one gift can still appear
        // once in each group, and HashMap iteration gives the gifts no fixed order.
        Map<String, SkuWrapper> giftMap = new HashMap();
        for (int i = 0; i < curItems.size(); i++) {
            ItemsBean item = curItems.get(i);
            for (int j = 0; j < curItems.get(i).getSkus().size(); j++) {
                ItemsBean.SkusBean sku = curItems.get(i).getSkus().get(j);
                // Each row gets its own CartDataBean holding only these five totals and flags
                // copied from this one; its item lists stay null, so conver2SkuWrapper cannot be
                // run on it.
                CartDataBean cartDataBean = new CartDataBean();
                cartDataBean.itemCount = CartDataBean.this.itemCount;
                cartDataBean.isAllSelected = CartDataBean.this.isAllSelected;
                cartDataBean.platform = CartDataBean.this.platform;
                cartDataBean.promotionalAmount = CartDataBean.this.promotionalAmount;
                cartDataBean.sumPrice = CartDataBean.this.sumPrice;

                // Trimmed copy of the item: shop and promotion fields are copied, but skus and the
                // fields inherited from CartItemBean are not set here, and appliedPromotionInfo
                // and promotionIds are the same objects as in the source item.
                ItemsBean itemsBean = new ItemsBean();
                itemsBean.isAllSelected = item.isAllSelected;
                itemsBean.promotionId = item.promotionId;
                itemsBean.promotionIdName = item.promotionIdName;
                itemsBean.promotionalAmount = item.promotionalAmount;
                itemsBean.shopName = item.shopName;
                itemsBean.shopNo = item.shopNo;
                itemsBean.appliedPromotionInfo = item.appliedPromotionInfo;
                itemsBean.promotionIds = item.promotionIds;

                SkuWrapper skuWrapper = new SkuWrapper();
                skuWrapper.setCartDataBean(cartDataBean);
                skuWrapper.setItems(itemsBean);
                skuWrapper.setSku(sku);
                // Default row type for a valid SKU; replaced by 5 below when the SKU is invalid.
                skuWrapper.setItemType(2);
                // The group number is goodsGroupType + i; conver2SkuWrapper passes one-element
                // lists, so i is 0 and every valid combined-promotion row gets group 1, while
                // plain rows keep SkuWrapper's default of 0.
                if (goodsGroupType == 1) {
                    skuWrapper.setGroupType(goodsGroupType + i);
                }

                // Invalid SKUs are kept out of the returned list and marked group -1 so that
                // conver2SkuWrapper can show them together after the separator.
                if (CartSkuUtils.isInvalid(sku)) {
                    skuWrapper.setItemType(5);
                    if (goodsGroupType == 1) {
                        skuWrapper.setGroupType(-1);
                        unionPromotionaItemsInva.add(skuWrapper);
                    } else {
                        skuWrapper.setGroupType(-1);
                        promotionaItemsInva.add(skuWrapper);
                    }
                } else {
                    list.add(skuWrapper);
                }

                // 有效的组合活动商品：收集活动赠品，按 skuNo 去重
                if (!CartSkuUtils.isInvalid(sku) && goodsGroupType == 1
                        && itemsBean.getAppliedPromotionInfos() != null
                        && itemsBean.getAppliedPromotionInfos().getPresents() != null) {
                    // Presents are read from the item's applied promotion, so an item with two
                    // valid SKUs wraps the same presents twice, and the map keeps the second
                    // wrapper for each skuNo.
                    for (int k = 0; k < itemsBean.getAppliedPromotionInfos().getPresents().size(); k++) {
                        ItemsBean.PromotionInfoBean.Presents presents = itemsBean.getAppliedPromotionInfos().getPresents().get(k);
                        SkuWrapper gift = new SkuWrapper();
                        gift.setCartDataBean(cartDataBean);
                        gift.setItems(itemsBean);
                        gift.setSku(presents.getSkuInfo());
                        // The count is written onto the present's own skuInfo object, which must
                        // be non-null; for example, a present with num 2 yields a type 3 row whose
                        // SKU pcount is 2.
                        gift.getSku().setPcount(presents.getNum());
                        gift.setItemType(3);
                        giftMap.put(gift.getSku().getSkuNo(), gift);
                    }
                }

            }
            //商品分组头
            if (goodsGroupType == 1 && list.size() > 0) {
                // The type 1 header carries the original item rather than the trimmed copy and has
                // no SKU or CartDataBean. It is inserted at index 0 only if some valid SKU was
                // added, so an item whose SKUs are all invalid gets no header.
                SkuWrapper skuWrapper = new SkuWrapper();
                skuWrapper.setItems(item);
                skuWrapper.setItemType(1);
                list.add(0, skuWrapper);
            }

        }
        //赠品
        if (giftMap.values().size() > 0) {
            // Gift rows follow the header and valid SKUs of this call, giving for example [header,
            // sku A, sku B, gift X].
            for (SkuWrapper gift : giftMap.values()) {

                list.add(gift);
            }
        }

        //商品分组头
        if (goodsGroupType == 0 && list.size() > 0) {
            // Plain-mode header of type 8 with no item or SKU. It is prepended only when at least
            // one valid plain SKU exists; no gifts are collected in plain mode, so at this point
            // the list holds only valid SKU rows.
            SkuWrapper skuWrapper = new SkuWrapper();
            skuWrapper.setItemType(8);
            list.add(0, skuWrapper);
        }
        return list;
    }

    /**
     * Builds the full ordered row list: each combined-promotion group in order, then the plain
     * group, then a type 4 separator followed by the invalid SKUs. Example: one combined item with
     * valid A and invalid B, plus a plain valid C, gives [1, A, 8, C, 4, B].
     */
    public List<SkuWrapper> conver2SkuWrapper() {
        // Cleared first because convItem2SkuList only appends to these lists; otherwise a second
        // call would list every invalid SKU twice.
        unionPromotionaItemsInva.clear();
        promotionaItemsInva.clear();
        List<SkuWrapper> skuWrapperList = new ArrayList<>();
        // Each item is passed in its own one-element list so that it gets its own header, gift set
        // and group number.
        for (int i = 0; i < unionPromotionaItems.size(); i++) {
            ItemsBean item = unionPromotionaItems.get(i);
            List<ItemsBean> itemsBeanList = new ArrayList<>();
            itemsBeanList.add(item);
            skuWrapperList.addAll(convItem2SkuList(itemsBeanList, 1));
        }
        skuWrapperList.addAll(convItem2SkuList(items, 0));
        //确保列表首项不是普通商品分组头
        if (skuWrapperList.size() > 0
                && skuWrapperList.get(0).getItemType() == 8) {
            // Drops the type 8 header when no combined-promotion rows come before it, so a cart
            // with only plain items starts directly with its SKU rows.
            skuWrapperList.remove(0);
        }

        //失效商品列表，加入分隔栏
        if (unionPromotionaItemsInva.size() + promotionaItemsInva.size() > 0) {
            // The separator is added only when some SKU is invalid; invalid combined-promotion
            // rows come before invalid plain rows, each in the order they were met.
            SkuWrapper skuWrapper = new SkuWrapper();
            skuWrapper.setItemType(4);
            skuWrapperList.add(skuWrapper);
            skuWrapperList.addAll(unionPromotionaItemsInva);
            skuWrapperList.addAll(promotionaItemsInva);
        }
        return skuWrapperList;
    }


    public int getIsAllSelected() {
        return isAllSelected;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getPlatform() {
        return platform;
    }

    public double getPromotionalAmount() {
        return promotionalAmount;
    }

    public double getSumPrice() {
        return sumPrice;
    }

    public List<ItemsBean> getUnionPromotionaItems() {
        return unionPromotionaItems;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPromotionalAmount(double promotionalAmount) {
        this.promotionalAmount = promotionalAmount;
    }

    public void setSumPrice(double sumPrice) {
        this.sumPrice = sumPrice;
    }

    public void setUnionPromotionaItems(List<ItemsBean> unionPromotionaItems) {
        this.unionPromotionaItems = unionPromotionaItems;
    }

    /**
     * Cart item with shop and promotion fields and its list of SKUs; it extends CartItemBean so it
     * can be used as a cart layout item.
     */
    public static class ItemsBean extends CartItemBean implements Serializable {
        private List<SkusBean> skus;
        private int promotionId;
        private int isAllSelected;
        private String shopName;
        private String promotionIdName;
        private String shopNo;
        private double promotionalAmount;
        /**
         * Raw list: getPromotionIds returns it typed as List<PromotionInfoBean> and
         * setPromotionIds accepts any list, so element types are not checked.
         */
        private List promotionIds;
        /**
         * Applied promotion, read through getAppliedPromotionInfos; its presents list is the
         * source of gift rows in convItem2SkuList.
         */
        private PromotionInfoBean appliedPromotionInfo;

        public PromotionInfoBean getAppliedPromotionInfos() {
            return appliedPromotionInfo;
        }

        public int getIsAllSelected() {
            return isAllSelected;
        }

        public int getPromotionId() {
            return promotionId;
        }

        public String getPromotionIdName() {
            return promotionIdName;
        }

        public List<PromotionInfoBean> getPromotionIds() {
            return promotionIds;
        }

        public double getPromotionalAmount() {
            return promotionalAmount;
        }

        public String getShopName() {
            return shopName;
        }

        public String getShopNo() {
            return shopNo;
        }

        public List<SkusBean> getSkus() {
            return skus;
        }

        public void setAppliedPromotionInfos(PromotionInfoBean appliedPromotionInfo) {
            this.appliedPromotionInfo = appliedPromotionInfo;
        }

        public void setIsAllSelected(int isAllSelected) {
            this.isAllSelected = isAllSelected;
        }

        public void setPromotionId(int promotionId) {
            this.promotionId = promotionId;
        }

        public void setPromotionIdName(String promotionIdName) {
            this.promotionIdName = promotionIdName;
        }

        public void setPromotionIds(List<?> promotionIds) {
            this.promotionIds = promotionIds;
        }

        public void setPromotionalAmount(double promotionalAmount) {
            this.promotionalAmount = promotionalAmount;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public void setShopNo(String shopNo) {
            this.shopNo = shopNo;
        }

        public void setSkus(List<SkusBean> skus) {
            this.skus = skus;
        }

        /**
         * One SKU line of an item. CartSkuUtils.isInvalid judges it to decide whether its row goes
         * to the invalid section, and gift rows reuse this type through Presents.skuInfo.
         */
        public static class SkusBean implements Serializable {

            private int stockNum;
            /**
             * Quantity of the line; for gift rows convItem2SkuList overwrites it with the
             * present's num.
             */
            private int pcount;
            private int spuId;
            private String spuNo;
            private String propVal;
            private String spuName;
            private int maxPurchaseNum;
            private int isExceedMaxPurchaseNum;
            private String mainImg;
            private int isLowerShelf;
            private int promotionId;
            private int skuId;
            /**
             * Used as the key that keeps gift rows to one per SKU in each convItem2SkuList call.
             */
            private String skuNo;
            private double price;
            private int select;
            private int promotionType;
            private List<PromotionInfoBean> promotionInfos;
            private Object promotionInfo;
            private MainImgMapBean mainImgMap;
            private int itemId;
            private List<PropertiesBean> properties;
            private int isGift;
            private double directPrice;
            private int isVirtual;
            private int prodType;
            private int minPurchaseNum;
            private int isShelfOn;
            private int isSellOut;
            private String showName;
            private String spuExName;
            private String chaseNum;
            private int isExceedMaxStock;
            private String shopName;
            private String shopId;
            private int maxPoints;
            private int categoryOne;
            private int categoryTwo;
            private int categoryThree;
            private int isDefault;
            private Object directPromoInfo;
            private int canUsePoints;
            private List<?> subItem;
            private String name;
            private int isChangeOtherSku;

            public int getCanUsePoints() {
                return canUsePoints;
            }

            public int getCategoryOne() {
                return categoryOne;
            }

            public int getCategoryThree() {
                return categoryThree;
            }

            public int getCategoryTwo() {
                return categoryTwo;
            }

            public String getChaseNum() {
                return chaseNum;
            }

            public double getDirectPrice() {
                return directPrice;
            }

            public Object getDirectPromoInfo() {
                return directPromoInfo;
            }

            public int getIsChangeOtherSku() {
                return isChangeOtherSku;
            }

            public int getIsDefault() {
                return isDefault;
            }

            public int getIsExceedMaxPurchaseNum() {
                return isExceedMaxPurchaseNum;
            }

            public int getIsExceedMaxStock() {
                return isExceedMaxStock;
            }

            public int getIsGift() {
                return isGift;
            }

            public int getIsLowerShelf() {
                return isLowerShelf;
            }

            public int getIsSellOut() {
                return isSellOut;
            }

            public int getIsShelfOn() {
                return isShelfOn;
            }

            public int getIsVirtual() {
                return isVirtual;
            }

            public int getItemId() {
                return itemId;
            }

            public String getMainImg() {
                return mainImg;
            }

            public MainImgMapBean getMainImgMap() {
                return mainImgMap;
            }

            public int getMaxPoints() {
                return maxPoints;
            }

            public int getMaxPurchaseNum() {
                return maxPurchaseNum;
            }

            public int getMinPurchaseNum() {
                return minPurchaseNum;
            }

            public String getName() {
                return name;
            }

            public int getPcount() {
                return pcount;
            }

            public double getPrice() {
                return price;
            }

            public int getProdType() {
                return prodType;
            }

            public int getPromotionId() {
                return promotionId;
            }

            public Object getPromotionInfo() {
                return promotionInfo;
            }

            public List<PromotionInfoBean> getPromotionInfos() {
                return promotionInfos;
            }

            public int getPromotionType() {
                return promotionType;
            }

            public String getPropVal() {
                return propVal;
            }

            public List<PropertiesBean> getProperties() {
                return properties;
            }

            public int getSelect() {
                return select;
            }

            public String getShopId() {
                return shopId;
            }

            public String getShopName() {
                return shopName;
            }

            public String getShowName() {
                return showName;
            }

            public int getSkuId() {
                return skuId;
            }

            public String getSkuNo() {
                return skuNo;
            }

            public String getSpuExName() {
                return spuExName;
            }

            public int getSpuId() {
                return spuId;
            }

            public String getSpuName() {
                return spuName;
            }

            public String getSpuNo() {
                return spuNo;
            }

            public int getStockNum() {
                return stockNum;
            }

            public List<?> getSubItem() {
                return subItem;
            }

            public void setCanUsePoints(int canUsePoints) {
                this.canUsePoints = canUsePoints;
            }

            public void setCategoryOne(int categoryOne) {
                this.categoryOne = categoryOne;
            }

            public void setCategoryThree(int categoryThree) {
                this.categoryThree = categoryThree;
            }

            public void setCategoryTwo(int categoryTwo) {
                this.categoryTwo = categoryTwo;
            }

            public void setChaseNum(String chaseNum) {
                this.chaseNum = chaseNum;
            }

            public void setDirectPrice(double directPrice) {
                this.directPrice = directPrice;
            }

            public void setDirectPromoInfo(Object directPromoInfo) {
                this.directPromoInfo = directPromoInfo;
            }

            public void setIsChangeOtherSku(int isChangeOtherSku) {
                this.isChangeOtherSku = isChangeOtherSku;
            }

            public void setIsDefault(int isDefault) {
                this.isDefault = isDefault;
            }

            public void setIsExceedMaxPurchaseNum(int isExceedMaxPurchaseNum) {
                this.isExceedMaxPurchaseNum = isExceedMaxPurchaseNum;
            }

            public void setIsExceedMaxStock(int isExceedMaxStock) {
                this.isExceedMaxStock = isExceedMaxStock;
            }

            public void setIsGift(int isGift) {
                this.isGift = isGift;
            }

            public void setIsLowerShelf(int isLowerShelf) {
                this.isLowerShelf = isLowerShelf;
            }

            public void setIsSellOut(int isSellOut) {
                this.isSellOut = isSellOut;
            }

            public void setIsShelfOn(int isShelfOn) {
                this.isShelfOn = isShelfOn;
            }

            public void setIsVirtual(int isVirtual) {
                this.isVirtual = isVirtual;
            }

            public void setItemId(int itemId) {
                this.itemId = itemId;
            }

            public void setMainImg(String mainImg) {
                this.mainImg = mainImg;
            }

            public void setMainImgMap(MainImgMapBean mainImgMap) {
                this.mainImgMap = mainImgMap;
            }

            public void setMaxPoints(int maxPoints) {
                this.maxPoints = maxPoints;
            }

            public void setMaxPurchaseNum(int maxPurchaseNum) {
                this.maxPurchaseNum = maxPurchaseNum;
            }

            public void setMinPurchaseNum(int minPurchaseNum) {
                this.minPurchaseNum = minPurchaseNum;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPcount(int pcount) {
                this.pcount = pcount;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public void setProdType(int prodType) {
                this.prodType = prodType;
            }

            public void setPromotionId(int promotionId) {
                this.promotionId = promotionId;
            }

            public void setPromotionInfo(Object promotionInfo) {
                this.promotionInfo = promotionInfo;
            }

            public void setPromotionInfos(List<PromotionInfoBean> promotionInfos) {
                this.promotionInfos = promotionInfos;
            }

            public void setPromotionType(int promotionType) {
                this.promotionType = promotionType;
            }

            public void setPropVal(String propVal) {
                this.propVal = propVal;
            }

            public void setProperties(List<PropertiesBean> properties) {
                this.properties = properties;
            }

            public void setSelect(int select) {
                this.select = select;
            }

            public void setShopId(String shopId) {
                this.shopId = shopId;
            }

            public void setShopName(String shopName) {
                this.shopName = shopName;
            }

            public void setShowName(String showName) {
                this.showName = showName;
            }

            public void setSkuId(int skuId) {
                this.skuId = skuId;
            }

            public void setSkuNo(String skuNo) {
                this.skuNo = skuNo;
            }

            public void setSpuExName(String spuExName) {
                this.spuExName = spuExName;
            }

            public void setSpuId(int spuId) {
                this.spuId = spuId;
            }

            public void setSpuName(String spuName) {
                this.spuName = spuName;
            }

            public void setSpuNo(String spuNo) {
                this.spuNo = spuNo;
            }

            public void setStockNum(int stockNum) {
                this.stockNum = stockNum;
            }

            public void setSubItem(List<?> subItem) {
                this.subItem = subItem;
            }

            /**
             * One property of a SKU, given as both ids and display names for the property and its
             * value.
             */
            public static class PropertiesBean implements Serializable {

                private int propertyId;
                private String propertyName;
                private int propertyValId;
                private String propertyValName;

                public int getPropertyId() {
                    return propertyId;
                }

                public String getPropertyName() {
                    return propertyName;
                }

                public int getPropertyValId() {
                    return propertyValId;
                }

                public String getPropertyValName() {
                    return propertyValName;
                }

                public void setPropertyId(int propertyId) {
                    this.propertyId = propertyId;
                }

                public void setPropertyName(String propertyName) {
                    this.propertyName = propertyName;
                }

                public void setPropertyValId(int propertyValId) {
                    this.propertyValId = propertyValId;
                }

                public void setPropertyValName(String propertyValName) {
                    this.propertyValName = propertyValName;
                }
            }

            /**
             * Main image paths for two clients, app and pc.
             */
            public static class MainImgMapBean implements Serializable {

                private String app;
                private String pc;

                public String getApp() {
                    return app;
                }

                public String getPc() {
                    return pc;
                }

                public void setApp(String app) {
                    this.app = app;
                }

                public void setPc(String pc) {
                    this.pc = pc;
                }
            }
        }

        /**
         * Promotion details; when it is an item's applied promotion, its presents list feeds the
         * gift rows built in convItem2SkuList.
         */
        public static class PromotionInfoBean implements Serializable {
            private String promotionId;//活动ID
            private String name;
            private String url;
            private int type;
            private double totalAmount;
            private int gap;
            private double totalDiscount;
            private String adWords;
            private int discount;
            private double reachReduce;
            private double reachAmount;
            private String tag;
            private boolean selected;
            private List<Products> products;
            private List<Presents> presents; //赠品对象

            public String getAdWords() {
                return adWords;
            }

            public int getDiscount() {
                return discount;
            }

            public int getGap() {
                return gap;
            }

            public String getName() {
                return name;
            }

            public List<Presents> getPresents() {
                return presents;
            }

            public List<Products> getProducts() {
                return products;
            }

            public String getPromotionId() {
                return promotionId;
            }

            public double getReachAmount() {
                return reachAmount;
            }

            public double getReachReduce() {
                return reachReduce;
            }

            public String getTag() {
                return tag;
            }

            public double getTotalAmount() {
                return totalAmount;
            }

            public double getTotalDiscount() {
                return totalDiscount;
            }

            public int getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setAdWords(String adWords) {
                this.adWords = adWords;
            }

            public void setDiscount(int discount) {
                this.discount = discount;
            }

            public void setGap(int gap) {
                this.gap = gap;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPresents(List<Presents> presents) {
                this.presents = presents;
            }

            public void setProducts(List<Products> products) {
                this.products = products;
            }

            public void setPromotionId(String promotionId) {
                this.promotionId = promotionId;
            }

            public void setReachAmount(double reachAmount) {
                this.reachAmount = reachAmount;
            }

            public void setReachReduce(double reachReduce) {
                this.reachReduce = reachReduce;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public void setTotalAmount(double totalAmount) {
                this.totalAmount = totalAmount;
            }

            public void setTotalDiscount(double totalDiscount) {
                this.totalDiscount = totalDiscount;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            /**
             * Int overload writing the same totalAmount field, widened to double; a call with an
             * int argument resolves to this one rather than the double setter.
             */
            public void setTotalAmount(int totalAmount) {
                this.totalAmount = totalAmount;
            }


            /**
             * Non-static inner class, so each instance is tied to an enclosing PromotionInfoBean;
             * convItem2SkuList reads num and skuInfo from it to build gift rows.
             */
            public class Presents implements Serializable {
                private int price;
                private String sku;
                private int num; //赠品数量
                private List conditionLineIds;
                private SkusBean skuInfo; //赠品详情

                public List getConditionLineIds() {
                    return conditionLineIds;
                }

                public int getNum() {
                    return num;
                }

                public int getPrice() {
                    return price;
                }

                public String getSku() {
                    return sku;
                }

                public SkusBean getSkuInfo() {
                    return skuInfo;
                }

                public void setConditionLineIds(List conditionLineIds) {
                    this.conditionLineIds = conditionLineIds;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public void setPrice(int price) {
                    this.price = price;
                }

                public void setSku(String sku) {
                    this.sku = sku;
                }

                public void setSkuInfo(SkusBean skuInfo) {
                    this.skuInfo = skuInfo;
                }
            }

            /**
             * Per-line promotion data, also a non-static inner class that needs an enclosing
             * PromotionInfoBean instance.
             */
            public class Products implements Serializable {

                private int canDeduction;
                private String lineId;
                private int discount;
                private int productType;

                public int getCanDeduction() {
                    return canDeduction;
                }

                public int getDiscount() {
                    return discount;
                }

                public String getLineId() {
                    return lineId;
                }

                public int getProductType() {
                    return productType;
                }

                public void setCanDeduction(int canDeduction) {
                    this.canDeduction = canDeduction;
                }

                public void setDiscount(int discount) {
                    this.discount = discount;
                }

                public void setLineId(String lineId) {
                    this.lineId = lineId;
                }

                public void setProductType(int productType) {
                    this.productType = productType;
                }
            }
        }
    }

}
