/*
 * Process-wide store for the current purchase: product, shop, pay type, order id and return URL,
 * plus the retry counter and flags that PayManager.resetPayState prepares before an order-status
 * query. PayManager reads the pay type to choose a channel, while getAppPayType and
 * getPayResultUrl derive values from the pay type and from whether the CMB app is installed. Every
 * string field starts as an empty string rather than null, and reset returns most of them to that
 * state.
 */
package pay;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.talririx.library.common.base.XTBaseApplication;

public class PayParams {

    /**
     * Setters accept any value, including null; a null payType would make getAppPayType's string
     * switch throw.
     */
    private String spuNo,plantId,shopId,productType,payType,productId,productCount,returnUrl,orderId;
    /**
     * Changed only by addRetryCount and resetRetryCount; reset leaves it untouched.
     */
    private int retryCount;
    private boolean cmbPay;
    private boolean retryCheck;

    private PayParams() {
        spuNo = "";
        plantId = "";
        shopId = "";
        productType = "";
        payType = "";
        productId = "";
        productCount = "";
        cmbPay = false;
        returnUrl = "";
        orderId = "";
        retryCount = 0;
        retryCheck = false;
    }

    /**
     * Holder idiom: the single instance is created on first use of getInstance.
     */
    private static class SingletonHolder {
        private static final PayParams INSTANCE = new PayParams();
    }

    public static PayParams getInstance() {
        return PayParams.SingletonHolder.INSTANCE;
    }


    public void setRetryCheck(boolean retry) {
        this.retryCheck = retry;
    }

    /**
     * Adds rather than sets: three calls with 1 starting from 0 give 3. There is no upper bound,
     * and a negative argument lowers the count.
     */
    public void addRetryCount(int retryCount) {
        this.retryCount += retryCount;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setSpuNo(String spuNo) {
        this.spuNo = spuNo;
    }

    // 不重置spuNo
    public void reset() {
        // retryCheck returns to false as in the constructor, while retryCount keeps its value.
        payType = "";
        returnUrl = "";
        orderId = "";
        plantId = "";
        shopId = "";
        productType = "";
        productId = "";
        productCount = "";
        cmbPay = false;
        retryCheck = false;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    /**
     * The choice depends only on whether the bank app is installed, not on the pay type, and each
     * call repeats the package lookup.
     */
    public String getPayResultUrl() {
        if (isCmbInstalled()) {
            return PayConstants.PAY_RESULT_URL_BACKUP;
        }

        return PayConstants.PAY_RESULT_URL;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAppPayType() {
        // Maps the stored pay type to a channel code; CMB splits by installation, e.g. CMB_PAY
        // with the bank app present gives CMB_APP and without it CMB_WAP, and any other value
        // gives none.
        switch (payType) {
            case PayConstants.PAY_TYPE_CMB:
                // 已安装招行App时走App支付
                if (isCmbInstalled()) {
                    return "CMB_APP";
                } else {
                    return "CMB_WAP";
                }
            case PayConstants.PAY_TYPE_WX:
                return "WX_APP";
            case PayConstants.PAY_TYPE_ALI:
                return "ALI_APP";
            default:
                return "none";
        }
    }

    public String getPayType() {
        return payType;
    }

    public String getPlantId() {
        return plantId;
    }

    public String getProductCount() {
        return productCount;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getShopId() {
        return shopId;
    }

    public String getSpuNo() {
        return spuNo;
    }

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is swallowed so
     * packageInfo stays null and the result is false; any other exception here also yields false.
     */
    public boolean isCmbInstalled() {
        PackageInfo packageInfo = null;
        try {
            PackageManager manager = XTBaseApplication.getInstance().getApplicationContext().getPackageManager();
            // Flags 0 requests no extra details; only whether the lookup succeeds matters.
            packageInfo = manager.getPackageInfo("cmb.pb", 0);
        } catch (Exception ignored) {
        }
        return packageInfo != null;
    }

    public boolean isCmbPay() {
        return cmbPay;
    }

    public boolean isRetryCheck() {
        return retryCheck;
    }

    public void resetRetryCount() {
        this.retryCount = 0;
    }

    public void setCmbPay(boolean cmbPay) {
        this.cmbPay = cmbPay;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPlantId(String plantId) {
        this.plantId = plantId;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
