package widget.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * 万能 RecycleView.ViewHolder
 *
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Views indexed with their IDs
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Ids of child views meant to react to clicks. Insertion order is kept, and adding an id that
     * is already present changes nothing.
     */
    private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();
    /**
     * Same rules as childClickViewIds, for long clicks.
     */
    private final LinkedHashSet<Integer> childLongClickViewIds = new LinkedHashSet<>();
    /**
     * Item view given to the constructor. findView searches only beneath it, and getContext
     * returns null once it has been set to null.
     */
    public View rootView;
    /**
     * Holder-level tag, separate from any view tag. setTag writes it and getTag reads it.
     */
    Object tag;

    /**
     * RecyclerView.ViewHolder rejects a null view with IllegalArgumentException, so rootView
     * starts out non-null.
     */
    public BaseViewHolder(View view) {
        super(view);
        this.rootView = view;
    }

    /**
     * Will set the image of an ImageView from a resource id.
     *
     * @param viewId     The view id.
     * @param imageResId The image resource id.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setImageResource(int viewId, @DrawableRes int imageResId) {
        // Like every setter here, this throws NullPointerException when the id is not in this
        // item's layout.
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Set the max of ProgressBar indexed by its ID.
     *
     * @param viewId      The view id.
     * @param progressMax The maximum progress value.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setProgressMax(int viewId, int progressMax) {
        ProgressBar view = findView(viewId);
        view.setMax(progressMax);
        return this;
    }

    /**
     * Set the checked change listener of a CompoundButton.
     *
     * @param viewId  The view id.
     * @param checked The checked change listener.
     */
    public BaseViewHolder setOnCheckedChange(int viewId, CompoundButton.OnCheckedChangeListener checked) {
        CompoundButton view = findView(viewId);
        view.setOnCheckedChangeListener(checked);
        return this;
    }

    /**
     * Add an action to set the click listener
     *
     * @param viewId   The view id.
     * @param listener The click listener;
     */
    @Deprecated
    public BaseViewHolder setClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Add an action to set the adapterview item onclick listener.
     *
     * @param viewId   The view id.
     * @param listener The onclick listener;
     */
    public BaseViewHolder setItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
        AdapterView view = findView(viewId);
        view.setOnItemClickListener(listener);
        return this;
    }

    /**
     * Add an action to set the adapterview item onClickLongListener.
     *
     * @param viewId   The view id.
     * @param listener The onclick listener;
     */
    public BaseViewHolder setItemLongClickListener(int viewId, AdapterView.OnItemLongClickListener listener) {
        AdapterView view = findView(viewId);
        view.setOnItemLongClickListener(listener);
        return this;
    }

    /**
     * Add an action to set the adapterview item selected listener.
     *
     * @param viewId   The view id.
     * @param listener The item selected listener;
     */
    public BaseViewHolder setItemSelectedListener(int viewId, AdapterView.OnItemSelectedListener listener) {
        AdapterView view = findView(viewId);
        view.setOnItemSelectedListener(listener);
        return this;
    }

    /**
     * Add an action to set the longclick listener.
     *
     * @param viewId   The view id.
     * @param listener The longclick listener;
     */
    public BaseViewHolder setLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    /**
     * Add an action to set the touch listener.
     *
     * @param viewId   The view id.
     * @param listener The touch listener;
     */
    public BaseViewHolder setTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    /**
     * Set the progress of ProgressBar by its ID.
     *
     * @param viewId   The view id.
     * @param progress The progress of the ProgressBar,
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Set the max and the progress of ProgressBar by its viewId.
     *
     * @param viewId      The view id.
     * @param progress    The progress of the ProgressBar,
     * @param progressMax The progressMax of the ProgressBar;
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setProgressAndMax(int viewId, int progress, int progressMax) {
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // max 100, setting progress 150 and then max 200 would leave progress at 100.
        ProgressBar view = findView(viewId);
        view.setMax(progressMax);
        view.setProgress(progress);
        return this;
    }

    /**
     * Set the rating of RatingBar by its viewId.
     *
     * @param viewId The view id.
     * @param rating The rating of the RatingBar,
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setRating(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Set the max and the rating of RatingBar by its viewId.
     *
     * @param viewId      The view id.
     * @param rating      The rating of the RatingBar,
     * @param ratingMax The max of the RatingBar;
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setRatingAndMax(int viewId, float rating, int ratingMax) {
        // Max is applied before the rating for the same reason as in setProgressAndMax, so the
        // rating is clamped against the new range.
        RatingBar view = findView(viewId);
        view.setMax(ratingMax);
        view.setRating(rating);
        return this;
    }

    /**
     * key must be an id resource. View.setTag(int, Object) rejects other keys with
     * IllegalArgumentException.
     */
    public BaseViewHolder setTagWithKey(int viewId, int key, Object tag) {
        findView(viewId).setTag(key, tag);
        return this;
    }

    /**
     * Set a view tag (identified by the itemView id) with its object.
     *
     * @param viewId The view id.
     * @param value The tag object.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setViewTag(int viewId, Object value) {
        // Writes the view's single unkeyed tag, which is unrelated to this holder's own tag field.
        findView(viewId).setTag(value);
        return this;
    }

    /**
     * Will set the text of a TextView from a resource id .
     *
     * @param viewId The view id.
     * @param strId The string resource id.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setTextRes(int viewId, @StringRes int strId) {
        TextView view = findView(viewId);
        view.setText(strId);
        return this;
    }

    /**
     * Will set the text of a TextView.
     *
     * @param viewId The view id.
     * @param value  The text to put in the text view.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Set the text color of a TextView.
     *
     * @param viewId    The view id.
     * @param textColor The text color (not a resource id).
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Set the Typeface.
     *
     * @param viewId   The view id.
     * @param typeface The Typeface
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setTypeface(int viewId, Typeface typeface) {
        TextView view = findView(viewId);
        view.setTypeface(typeface);
        // The OR keeps flags set earlier, such as underline or strike-through, and only adds
        // subpixel text positioning.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    /**
     * Set the Typeface to All Views in BaseViewHolder
     *
     * @param viewIds  The view id.
     * @param typeface The Typeface
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setTypefaceForViews(Typeface typeface, int... viewIds) {
        // An empty viewIds array leaves every view unchanged. Each id gets the same flag handling
        // as in setTypeface.
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    /**
     * Set a view visibility to VISIBLE (View.VISIBLE) or GONE (View.GONE).
     *
     * @param viewId  The view id.
     * @param visible True for VISIBLE, false for GONE.
     * @return The BaseViewHolder for chaining.
     */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder addChildClickViewId(int childViewId) {
        // Only records the id. Nothing in this class attaches a listener for it.
        childClickViewIds.add(childViewId);
        return this;
    }

    public BaseViewHolder addChildLongClickViewId(int childViewId) {
        childLongClickViewIds.add(childViewId);
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller show up in this holder. The
     * same holds for getChildLongClickViewIds.
     */
    public HashSet<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public Context getContext() {
        if (rootView == null)
            return null;
        return rootView.getContext();
    }

    public View getRootView() {
        return rootView;
    }

    public HashSet<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }

    /**
     * Retrieve the view with the corresponding id
     *
     * @param viewId The view id to look for.
     * @return The view with the corresponding id.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // The first lookup of an id walks the view tree and caches the result, and later calls
        // read the SparseArray. A missing id caches null, so the tree is searched again next time
        // and the caller still gets null.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    /**
     * Shortcut for {@link Linkify#addLinks(TextView, int)}
     *
     * @param viewId The view id.
     */
    public BaseViewHolder addLinks(int viewId) {
        // Linkify.ALL applies every supported link pattern. The explicit cast fails with
        // ClassCastException if the id is not a TextView.
        Linkify.addLinks((TextView) findView(viewId), Linkify.ALL);
        return this;
    }

    public BaseViewHolder setAdapter(int viewId, Adapter adapter) {
        AdapterView view = findView(viewId);
        view.setAdapter(adapter);
        return this;
    }

    public BaseViewHolder setAlpha(int viewId, float value) {
        // View.setAlpha exists from API 11, so older releases fall back to an animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findView(viewId).setAlpha(value);
        } else {
            // Equal start and end alpha with zero duration just pins the value, and fillAfter
            // keeps it once the animation ends.
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            findView(viewId).startAnimation(alpha);
        }
        return this;
    }

    /**
     * Sets the holder tag read by getTag, not a tag on any view.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        View v = findView(viewId);
        v.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, @DrawableRes int backgroundRes) {
        // A backgroundRes of 0 removes the background.
        View v = findView(viewId);
        v.setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        // Only CompoundButton and CheckedTextView are updated. Any other view type is left
        // unchanged without error.
        View v = findView(viewId);
        // View unable cast to Checkable
        if (v instanceof CompoundButton) {
            ((CompoundButton) v).setChecked(checked);
        } else if (v instanceof CheckedTextView) {
            ((CheckedTextView) v).setChecked(checked);
        }
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }
}
