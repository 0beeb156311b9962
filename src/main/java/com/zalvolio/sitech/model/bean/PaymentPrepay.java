/*
 * Carries a prepayment request: an order id and a nested PrepayBody whose thirteen string fields
 * mirror the keys in the sample object shown above it. PrepayBody is a non-static inner class, so
 * creating one in Java code needs an enclosing PaymentPrepay, as in payment.new PrepayBody().
 * Every field starts null and changes only through its setter, and no method validates, formats or
 * combines the values.
 */
package com.zalvolio.sitech.model.bean;

public class PaymentPrepay {
    /**
     * order_id : xxxxxxxxxxxxx
     * prepayBody : {"mchId":"xxxxxxx","businessPayId":"xxxxxxx","body":"xxxxxx","feeType":"xxxxxx","orderFee":"xxxxxx","spbillCreateIp":"xxxxxx","notifyUrl":"xxxxxx","userId":"xxxxxx","userName":"xxxxxx","productId":"xxxxxx","orderNo":"xxxxxx","expireTime":"xxxxxx","sign":"xxxxxx"}
     */

    private String order_id;
    /**
     * Holds a reference to the nested body; it stays null until setPrepayBody runs, so
     * getPrepayBody may return null.
     */
    private PrepayBody prepayBody;

    public String getOrder_id() {
        return order_id;
    }

    public PrepayBody getPrepayBody() {
        return prepayBody;
    }

    /**
     * The underscore keeps these accessor names matching the order_id key of the sample, rather
     * than the camel case used inside PrepayBody.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPrepayBody(PrepayBody prepayBody) {
        this.prepayBody = prepayBody;
    }

    /**
     * The field names follow the sample keys one for one, while the getters and setters below are
     * sorted by name instead.
     */
    public class PrepayBody {
        /**
         * mchId : xxxxxxx
         * businessPayId : xxxxxxx
         * body : xxxxxx
         * feeType : xxxxxx
         * orderFee : xxxxxx
         * spbillCreateIp : xxxxxx
         * notifyUrl : xxxxxx
         * userId : xxxxxx
         * userName : xxxxxx
         * productId : xxxxxx
         * orderNo : xxxxxx
         * expireTime : xxxxxx
         * sign : xxxxxx
         */

        private String mchId;
        private String businessPayId;
        private String body;
        private String feeType;
        /**
         * The amount is kept as a String, so any arithmetic or comparison needs parsing first, and
         * no numeric format is enforced here.
         */
        private String orderFee;
        private String spbillCreateIp;
        private String notifyUrl;
        private String userId;
        private String userName;
        private String productId;
        private String orderNo;
        /**
         * Kept as a String with no parsing, so its time format is whatever the caller supplies.
         */
        private String expireTime;
        /**
         * Stored as given; nothing in this class computes it or checks it against the other
         * fields.
         */
        private String sign;

        public String getBody() {
            return body;
        }

        public String getBusinessPayId() {
            return businessPayId;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getFeeType() {
            return feeType;
        }

        public String getMchId() {
            return mchId;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public String getOrderFee() {
            return orderFee;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getProductId() {
            return productId;
        }

        public String getSign() {
            return sign;
        }

        public String getSpbillCreateIp() {
            return spbillCreateIp;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setBusinessPayId(String businessPayId) {
            this.businessPayId = businessPayId;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public void setFeeType(String feeType) {
            this.feeType = feeType;
        }

        public void setMchId(String mchId) {
            this.mchId = mchId;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }

        public void setOrderFee(String orderFee) {
            this.orderFee = orderFee;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSpbillCreateIp(String spbillCreateIp) {
            this.spbillCreateIp = spbillCreateIp;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
