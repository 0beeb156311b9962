/*
 * Static helper that turns RecyclerView change animations on or off through the list's item
 * animator.
 */
package ui.animation;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * @description：item动画处理工具类
 */
public class ItemAnimatorUtils {
    /**
     * 设置列表刷新动画是否打开
     * 避免刷新列表，item闪烁
     */
    public static void setAnimationOpen(RecyclerView recyclerView, boolean isOpen) {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Only a SimpleItemAnimator has this switch; a null or other animator is left unchanged.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(isOpen);
        }
    }
}
