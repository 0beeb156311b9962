/*
 * Specializes the sectioned adapter to sections with a text title header and no footer. Subclasses
 * supply each section's title and items, and may override the header layout and the title view id.
 */
package ui.sectioned;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.R;

public abstract class HeaderSectionAdapter<VH extends RecyclerView.ViewHolder>
        extends SectionedAdapter<TitleViewHolder, VH, RecyclerView.ViewHolder> {
    
    @LayoutRes
    protected int getHeaderLayoutId() {
        return R.layout.slm_header;
    }
    
    @IdRes
    protected int getHeaderTitleId() {
        return R.id.title_text;
    }

    protected abstract String getHeaderTitle(int section);
    
    @Override
    protected void bindHeaderViewHolder(TitleViewHolder holder, int section) {
        holder.setTitle(getHeaderTitle(section));
    }

    @Override
    protected TitleViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the RecyclerView adds the view itself
        // while the parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getHeaderLayoutId(), parent, false);
        return new TitleViewHolder(view, getHeaderTitleId());
    }

    @Override
    protected boolean hasFooter(int section) {
        // With no footers the position map holds none, so the null footer holder below is not
        // created under the default view types.
        return false;
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
        // Do nothing
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

}
