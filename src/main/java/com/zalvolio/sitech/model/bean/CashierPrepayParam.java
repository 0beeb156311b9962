/*
 * Bundles the tradeType and sysSource strings with a PaymentPrepay.PrepayBody; the fields are only
 * stored and returned, with no checks.
 */
package com.zalvolio.sitech.model.bean;

public class CashierPrepayParam {
    private String tradeType;

    private String sysSource;

    private PaymentPrepay.PrepayBody prepayBody;

    public PaymentPrepay.PrepayBody getPrepayBody() {
        return prepayBody;
    }

    public String getSysSource() {
        return sysSource;
    }

    public String getTradeType() {
        return tradeType;
    }

    /**
     * Keeps the given PrepayBody reference without copying, so later changes to it show through
     * getPrepayBody.
     */
    public void setPrepayBody(PaymentPrepay.PrepayBody p) {
        prepayBody = p;
    }

    public void setSysSource(String p) {
        sysSource = p;
    }

    public void setTradeType(String p) {
        tradeType = p;
    }

}
