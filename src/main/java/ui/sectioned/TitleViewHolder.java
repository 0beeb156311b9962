/*
 * Keeps the title TextView found once by id in the constructor; if the id is absent from the view,
 * findViewById gives null and setTitle throws.
 */
package ui.sectioned;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    
    protected TextView titleView = null;

    public TitleViewHolder(View itemView, @IdRes int titleId) {
        super(itemView);
        this.titleView = itemView.findViewById(titleId);
    }
    
    public void setTitle(String title) {
        this.titleView.setText(title);
    }
    
}
