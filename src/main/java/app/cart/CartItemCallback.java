package app.cart;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;

import java.util.List;

/**
 * 子类点击回调的接口
 *
 */
public interface CartItemCallback {

    /**
     * 按类型分发选中回调
     *
     * @param beans      需要绑定数据列表
     * @param index      所属Item列表的下标
     * @param isSelected 是否选中
     * @param type       类型 <p>
     *                   1 对应 selectItem <p>
     *                   2 对应 selectGroup <p>
     */
    void selectByType(List<SkuWrapper> beans, int index, boolean isSelected, int type);

    /**
     * CartSelectionManager does not implement this; concrete subclasses must supply it.
     */
    void updateChecked(SkuWrapper bean);

}
