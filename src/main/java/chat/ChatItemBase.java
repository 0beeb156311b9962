/*
 * Base for chat tile binders. bind looks up the views from the holder and only then passes in the
 * item data, so subclasses can rely on their view fields in bindData. The position and scrolling
 * arguments are ignored.
 */
package chat;

import com.zalvolio.im.common.recyclerview.adapter.RecyclerAdapter;
import widget.holder.BaseViewHolder;
import widget.holder.ItemBinder;
import model.AvChatItemData;

abstract class ChatItemBase extends ItemBinder<RecyclerAdapter, BaseViewHolder, AvChatItemData> {
    ChatItemBase(RecyclerAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bind(final BaseViewHolder holder, AvChatItemData data, int position, boolean isScrolling) {
        bindViews(holder);
        bindData(data);
    }

    protected abstract void bindViews(final BaseViewHolder holder);

    protected abstract void bindData(final AvChatItemData data);
}
