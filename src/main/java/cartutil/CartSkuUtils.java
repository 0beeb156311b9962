package cartutil;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.CartDataBean;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sale state of a cart sku and its display text.
 */
public class CartSkuUtils {

    /** Item type of the single row shown for an empty cart. */
    private static final int ITEM_TYPE_EMPTY = 9;

    /**
     * Invalid: taken off the shelf.
     */
    public static boolean isInvalid(CartDataBean.ItemsBean.SkusBean sku) {
        return sku.getIsLowerShelf() == 1 || sku.getIsShelfOn() == 0;
    }

    public static boolean isValid(CartDataBean.ItemsBean.SkusBean sku) {
        return !isInvalid(sku);
    }

    public static boolean isOutOfStock(CartDataBean.ItemsBean.SkusBean sku) {
        return sku.getStockNum() <= 0;
    }

    public static boolean isSoldOut(CartDataBean.ItemsBean.SkusBean sku) {
        return sku.getIsSellOut() == 1 || isOutOfStock(sku);
    }

    /**
     * Cannot be bought: invalid or sold out.
     */
    public static boolean isUnavailable(CartDataBean.ItemsBean.SkusBean sku) {
        return isInvalid(sku) || isSoldOut(sku);
    }

    /**
     * The property values separated by spaces, e.g. "Red XL".
     */
    public static String formatProperties(List<CartDataBean.ItemsBean.SkusBean.PropertiesBean> properties) {
        StringBuilder sb = new StringBuilder();
        if (properties != null) {
            for (CartDataBean.ItemsBean.SkusBean.PropertiesBean property : properties) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(property.getPropertyValName());
            }
        }
        return sb.toString();
    }

    /**
     * The list shown for an empty cart: one empty row.
     */
    public static List<SkuWrapper> getDefaultGoods() {
        List<SkuWrapper> list = new ArrayList<>();
        SkuWrapper empty = new SkuWrapper();
        empty.setItemType(ITEM_TYPE_EMPTY);
        list.add(empty);
        return list;
    }
}
