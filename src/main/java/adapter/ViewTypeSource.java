/*
 * Gives, for each list item and position, a view type and span, plus the total number of view
 * types.
 */
package adapter;

/**
 * 类型选择
 * @param <T> 数据类型
 */
public interface ViewTypeSource<T> {

    int getItemViewType(final int position, final T object);

    int getItemSpan(final int position, final T object);

    int getViewTypeCount();
}
