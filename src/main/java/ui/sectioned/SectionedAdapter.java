/*
 * Flattens sections into one RecyclerView list in which each section contributes a header, its
 * items and an optional footer. The layout lives in four parallel arrays indexed by adapter
 * position. They are rebuilt on attach, on a full data-set change, and lazily on the first header,
 * footer or view-type lookup. getItemViewType and onBindViewHolder translate a position into
 * section and item indices and dispatch to the subclass's create and bind methods. Only the
 * full-change notification rebuilds the map; ranged notifications such as notifyItemInserted leave
 * it as it was.
 */
package ui.sectioned;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the defaults the get*ViewType methods return; onCreateViewHolder sends every type
     * other than header and footer, custom item types included, to createItemViewHolder.
     */
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_FOOTER = -2;
    public static final int TYPE_ITEM = -3;
    private int[] sectionIndexes = null;
    private int[] itemIndexes = null;
    private boolean[] headerFlags = null;
    private boolean[] footerFlags = null;
    /**
     * Stays 0 until the first refresh, and getItemCount returns this cached value without
     * recounting, so the list reads as empty before attach or a notification.
     */
    private int itemCount = 0;

    public SectionedAdapter() {
        super();
        this.registerAdapterDataObserver(new SectionObserver());
    }

    // Maps every adapter position to its section, item index and header/footer flags.
    private void buildPositionMap() {
        // Example: two sections, the first with two items and a footer, the second empty. Position
        // 0 is header 0, 1 and 2 are items 0 and 1 of section 0, 3 is footer 0, and 4 is header 1.
        // Header and footer entries store item index 0.
        final int sectionsCount = getSectionCount();
        int overallPosition = 0;
        for (int sectionPosition = 0; sectionPosition < sectionsCount; sectionPosition++) {
            storePosition(overallPosition++, true, false, sectionPosition, 0);
            for (int itemPosition = 0;
                 itemPosition < getItemCountInSection(sectionPosition); itemPosition++) {
                storePosition(overallPosition++, false, false, sectionPosition, itemPosition);
            }
            if (hasFooter(sectionPosition)) {
                storePosition(overallPosition++, false, true, sectionPosition, 0);
            }
        }
    }

    private void storePosition(int overallPosition, boolean header, boolean footer,
                               int sectionPosition, int itemPosition) {
        headerFlags[overallPosition] = header;
        footerFlags[overallPosition] = footer;
        sectionIndexes[overallPosition] = sectionPosition;
        itemIndexes[overallPosition] = itemPosition;
    }

    private void refreshPositions() {
        // Counting first sizes fresh arrays so the build can fill every slot.
        itemCount = countTotalItems();
        allocateArrays(itemCount);
        buildPositionMap();
    }

    private void allocateArrays(int length) {
        sectionIndexes = new int[length];
        itemIndexes = new int[length];
        headerFlags = new boolean[length];
        footerFlags = new boolean[length];
    }

    private int countTotalItems() {
        int count = 0;
        final int sectionsCount = getSectionCount();
        for (int sectionPosition = 0; sectionPosition < sectionsCount; sectionPosition++) {
            int headers = 1;
            int footers = hasFooter(sectionPosition) ? 1 : 0;
            count += (headers + getItemCountInSection(sectionPosition) + footers);
        }
        return count;
    }

    public boolean isFooter(int position) {
        if (footerFlags == null) {
            // Positions must be below the count from the latest refresh.
            refreshPositions();
        }
        return footerFlags[position];
    }

    public boolean isHeader(int position) {
        if (headerFlags == null) {
            refreshPositions();
        }
        return headerFlags[position];
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountInSection(int section);

    protected abstract boolean hasFooter(int section);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract H createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(VH holder, int section, int position);

    protected abstract void bindHeaderViewHolder(H holder, int section);

    protected abstract void bindFooterViewHolder(F holder, int section);

    protected boolean isHeaderViewType(int viewType) {
        return viewType == TYPE_HEADER;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionIndexes == null) {
            refreshPositions();
        }
        int sectionPosition = sectionIndexes[position];
        int itemPosition = itemIndexes[position];
        // A header is checked first; storePosition never marks one entry as both.
        return isHeader(position) ? getHeaderViewType(sectionPosition) :
                isFooter(position) ? getFooterViewType(sectionPosition) :
                        getItemType(sectionPosition, itemPosition);
    }

    protected int getItemType(int section, int position) {
        return TYPE_ITEM;
    }

    protected int getHeaderViewType(int section) {
        return TYPE_HEADER;
    }

    protected int getFooterViewType(int section) {
        return TYPE_FOOTER;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Rebuilds so that data set before attaching is counted.
        refreshPositions();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Reads the arrays without the lazy check; they exist once attach or getItemViewType has
        // built them.
        int sectionPosition = sectionIndexes[position];
        int itemPosition = itemIndexes[position];
        if (isHeader(position)) {
            // Unchecked casts: each holder must be the type its create method returned, or a
            // ClassCastException follows.
            bindHeaderViewHolder((H) viewHolder, sectionPosition);
        } else if (isFooter(position)) {
            bindFooterViewHolder((F) viewHolder, sectionPosition);
        } else {
            bindItemViewHolder((VH) viewHolder, sectionPosition, itemPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Subclasses that return other header or footer types must override the matching
        // is*ViewType test, or those types reach createItemViewHolder.
        return isHeaderViewType(viewType) ? createHeaderViewHolder(parent, viewType) :
                isFooterViewType(viewType) ? createFooterViewHolder(parent, viewType) :
                        createItemViewHolder(parent, viewType);
    }

    /**
     * Inner class, so onChanged can rebuild the enclosing adapter's map.
     */
    class SectionObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            refreshPositions();
        }

    }

}
