/*
 * Holds the title, content and action text views of a group header row. Only the action view gets
 * a click listener, which is this holder itself.
 */
package goods;

import android.view.View;
import android.widget.TextView;

import com.zalvolio.sitech.R;

import cart.CartViewHolder;

public class GroupHeaderHolder extends CartViewHolder implements View.OnClickListener {
    public TextView groupTitleView;
    public TextView groupContentView;
    public TextView groupActionView;

    public GroupHeaderHolder(View itemView) {
        super(itemView);
        groupTitleView = itemView.findViewById(R.id.group_title);
        groupContentView = itemView.findViewById(R.id.group_content);
        groupActionView = itemView.findViewById(R.id.group_action);

        groupActionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
