package app.cart;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;

import java.util.List;

/**
 * 选中状态回调接口
 */
public interface CartGroupListener {

    /**
     * 组件的选中，取消选中操作
     *
     * @param beans      需要绑定数据列表
     * @param index      所属Item列表的下标
     * @param isSelected 是否选中
     */
    void selectItem(List<SkuWrapper> beans, int index, boolean isSelected);

    /**
     * 组内的选中，取消选中操作
     *
     * @param beans      所属的数据列表
     * @param groupIndex 组件所在的下标
     * @param isSelected 组回调的状态
     */
    void selectGroup(List<SkuWrapper> beans, int groupIndex, boolean isSelected);
}
