/*
 * Keeps check states in sync within a flat cart list where item type 1 marks a group header and
 * type 2 marks its child rows. The rows under a header run until the next type-1 entry. Checking
 * or unchecking a header pushes that state down to its children. Checking or unchecking a child
 * updates its header. selectByType routes an integer code to one of these two paths. Both paths do
 * nothing while the RecyclerView is scrolling or laying out, and they refresh changed rows through
 * the adapter with payload 1.
 */
package app.cart;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.BaseCartAdapter;
import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.CartHelper;
import com.zalvolio.sitech.module.mall.shoppingcart.cartlayout.bean.CartItemBean;

import java.util.List;

/**
 * RecyclerView多布局选中状态的处理类
 */
public abstract class CartSelectionManager implements CartItemCallback, CartGroupListener {

    /**
     * The adapter is notified for each row whose state changes here; the RecyclerView is only
     * queried for scroll and layout state.
     */
    BaseCartAdapter cartAdapter;
    RecyclerView recyclerView;

    public CartSelectionManager(RecyclerView recyclerView, BaseCartAdapter cartAdapter) {
        this.recyclerView = recyclerView;
        this.cartAdapter = cartAdapter;
    }

    /**
     * 切换组下面子项的选中状态
     *
     * @param beans      数据列表
     * @param groupPos   组件所在下标
     * @param isSelected 当前选中状态
     */
    private void selectChildren(List<SkuWrapper> beans, int groupPos, boolean isSelected) {
        // Scans forward from the header. For example, in [group 0, child 1, child 2, group 3], a
        // call for position 0 touches rows 1 and 2 and stops at row 3.
        for (int i = groupPos + 1; i < beans.size(); i++) {
            // 遇到下一个组时结束
            if (beans.get(i).getItemType() == 1) {
                return;
            }
            // Only rows whose state actually differs are changed and notified, which avoids
            // redundant rebinds.
            if (beans.get(i).getItemType() == 2 && beans.get(i).isChecked() != isSelected) {
                beans.get(i).setChecked(isSelected);
                // Payload 1 asks for a partial rebind of that row rather than a full one.
                cartAdapter.notifyItemChanged(i, 1);
            }
        }
    }

    /**
     * 设置Item选中状态
     *
     * @param beans   数据列表
     * @param pos     组件所在下标
     * @param checked 当前选中状态
     */
    private void setItemChecked(List<SkuWrapper> beans, int pos, boolean checked) {
        beans.get(pos).setChecked(checked);
    }

    @Override
    public void selectItem(List<SkuWrapper> beans, int index, boolean checked) {
        // RecyclerView throws if an adapter is notified while it computes layout. The call is
        // therefore dropped entirely, leaving even the tapped row's model unchanged.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || recyclerView.isComputingLayout()) {
            return;
        }
        // 设置当前项选中状态
        beans.get(index).setChecked(checked);
        // 切换组下面子项的选中状态
        selectChildren(beans, index, checked);
    }

    @Override
    public void selectByType(List<SkuWrapper> beans, int position, boolean checked, int type) {
        // Code 1 runs the header-to-children path and code 2 runs the child-to-header path. Any
        // other code is ignored.
        switch (type) {
            case 1:
                selectItem(beans, position, checked);
                break;
            case 2:
                selectGroup(beans, position, checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void selectGroup(List<SkuWrapper> beans, int groupIndex, boolean checked) {
        // The same scroll/layout guard applies as in selectItem. When it triggers, nothing is
        // changed.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || recyclerView.isComputingLayout()) {
            return;
        }
        // 设置当前项选中状态
        beans.get(groupIndex).setChecked(checked);
        // Despite the parameter name, groupIndex here is the tapped child's position. CartHelper
        // resolves that child's header and sibling list from it.
        CartItemBean group = CartHelper.getGroupItem(beans, groupIndex);
        List<CartItemBean> childList = CartHelper.getChildItems(beans, groupIndex);
        // Unchecking one child is enough to uncheck its header, but only if the header is
        // currently checked.
        if (!checked) {
            // 子项取消选中时,如果所属组是选中状态,则设置组的状态为未选中
            if (group.isChecked()) {
                // groupIndex is reassigned to the header's own position so that the correct row is
                // updated and refreshed.
                groupIndex = CartHelper.getGroupPosition(beans, groupIndex);
                setItemChecked(beans, groupIndex, false);
                cartAdapter.notifyItemChanged(groupIndex, 1);

            }
        } else {
            // 所有子项均选中时,选中所属组
            for (int i = 0; i < childList.size(); i++) {
                // One unchecked sibling is enough to leave the header as it is, so the loop
                // returns at the first one.
                if (!childList.get(i).isChecked()) {
                    return;
                }
            }
            // Reached only when every child is checked, including an empty child list. The header
            // is then checked and refreshed.
            groupIndex = CartHelper.getGroupPosition(beans, groupIndex);
            setItemChecked(beans, groupIndex, true);
            cartAdapter.notifyItemChanged(groupIndex, 1);
        }
    }
}
