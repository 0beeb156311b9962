package pay;

/**
 * Shared string constants for the payment flow: the log tag, the three pay-type identifiers that
 * PayManager and PayParams switch on, server request paths, and result and bank hosts.
 */
public interface PayConstants {

    String TAG = "PayManager";
    String APP_KEY = "YOUR_APP_KEY";
    String PAY_TYPE_CMB = "CMB_PAY";
    String PAY_TYPE_WX = "WX_PAY";
    String PAY_TYPE_ALI = "ALI_PAY";
    String ADD_ITEM_PATH = "/cart/buyNow/addItem/v1";
    String SETTLEMENT_KEY_PATH = "/trade/v1/getSettlementKey";
    String GENERATE_ORDER_PATH = "/trade/v1/noncart/generateOrder";
    /**
     * Contains one %s placeholder, so it has to be formatted with exactly one argument before it
     * is a usable path.
     */
    String PREPAY_PATH_FORMAT = "/payment/prepay/%s";
    String CASHIER_PREPAY_PATH = "/cashier/prepay";
    String ORDER_INFO_PATH = "/order/v1/app/getOrderMainInfo";

    String PAY_RESULT_URL = "http://payhost.example/payresult";
    /**
     * PayParams.getPayResultUrl returns this one instead of PAY_RESULT_URL whenever the bank app
     * is installed.
     */
    String PAY_RESULT_URL_BACKUP = "http://payhost.example/payresult";

    String CMB_HOST = "http://cmbnprm/";
}
