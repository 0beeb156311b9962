/*
 * Item binder whose view and data steps are both empty, so a tile bound through it keeps its
 * layout exactly as inflated.
 */
package chat;

import com.zalvolio.im.common.recyclerview.adapter.RecyclerAdapter;
import widget.holder.BaseViewHolder;
import model.AvChatItemData;

public class BlankChatItem extends ChatItemBase {


    public BlankChatItem(RecyclerAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void bindViews(BaseViewHolder holder) {

    }

    @Override
    protected void bindData(AvChatItemData data) {

    }
}
