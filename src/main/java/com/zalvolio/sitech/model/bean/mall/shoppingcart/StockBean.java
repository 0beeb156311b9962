/*
 * Models a stock-check response: code and message travel with a Stock payload, which carries an
 * overall delivery date, in-stock flag and use type plus a list of per-product rows giving SKU
 * number, suite number, stock count, delivery date and their own flags. The two nested types are
 * inner rather than static classes, so a Stock can only be created through an existing StockBean,
 * as bean.new Stock(), and a ProductsResult only through an existing Stock. Each instance keeps a
 * hidden reference to its enclosing object.
 */
package com.zalvolio.sitech.model.bean.mall.shoppingcart;

import java.io.Serializable;
import java.util.List;

/**
 * Response wrapper: code and message sit beside the stock payload in data. Stock and its product
 * rows are declared Serializable, so a StockBean whose data is set serializes with it.
 */
public class StockBean implements Serializable {

    private String code;
    /**
     * Stays null until setData is called, and getData hands back that same reference, so callers
     * must check for null before reading stock fields.
     */
    private Stock data;
    private String message;

    public String getCode() {
        return code;
    }

    public Stock getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Stock data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public class Stock implements Serializable {
        private String deliverdate;
        /**
         * Per-product rows. getFrontProductsResult returns this list itself, so changes made by a
         * caller are seen by every later reader, and it is null until set.
         */
        private List<ProductsResult> frontProductsResult;
        private int inStock;
        private int useType;
        
        /**
         * Each row repeats the delivery date, in-stock and use-type fields of the Stock level for
         * one SKU, and adds the stock count as stockNum.
         */
        public class ProductsResult implements Serializable {
            private String deliverdate;
            private String giftTo;
            private int inStock;
            private String skuNo;
            private int stockNum;
            private String suiteNo;
            private int useType;

            public String getDeliverdate() {
                return deliverdate;
            }

            public int getInStock() {
                return inStock;
            }

            public String getSkuNo() {
                return skuNo;
            }

            public int getStockNum() {
                return stockNum;
            }

            public String getSuiteNo() {
                return suiteNo;
            }

            public int getUseType() {
                return useType;
            }

            public void setDeliverdate(String deliverdate) {
                this.deliverdate = deliverdate;
            }

            public void setInStock(int inStock) {
                this.inStock = inStock;
            }

            public void setSkuNo(String skuNo) {
                this.skuNo = skuNo;
            }

            public void setStockNum(int stockNum) {
                this.stockNum = stockNum;
            }

            public void setSuiteNo(String suiteNo) {
                this.suiteNo = suiteNo;
            }

            public void setUseType(int useType) {
                this.useType = useType;
            }
        }

        public String getDeliverdate() {
            return deliverdate;
        }

        public List<ProductsResult> getFrontProductsResult() {
            return frontProductsResult;
        }

        public int getInStock() {
            return inStock;
        }

        public int getUseType() {
            return useType;
        }

        public void setDeliverdate(String deliverdate) {
            this.deliverdate = deliverdate;
        }

        public void setFrontProductsResult(List<ProductsResult> frontProductsResult) {
            this.frontProductsResult = frontProductsResult;
        }

        public void setInStock(int inStock) {
            this.inStock = inStock;
        }

        public void setUseType(int useType) {
            this.useType = useType;
        }
    }


}
