/*
 * Generic list adapter over a list supplied by the caller. Subclasses build each row in
 * getItemView. The base class handles list changes with change notification, caches child-view
 * lookups in each row's tag, and attaches per-child click listeners registered by view id. The
 * listeners are bound again on every getView, so recycled rows report their current position and
 * item.
 */
package com.cy.widgetlibrary.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected Resources resources;
    protected LayoutInflater inflater;
    /**
     * The constructor replaces this initializer with the caller's list object, so changes made
     * here affect that list too; a null list makes getCount and the mutators throw.
     */
    protected List<T> items = new ArrayList();
    /**
     * A value of -1 means nothing is selected. It is only stored here, and subclasses read it in
     * getItemView.
     */
    protected int selectedPosition = -1;
    public SparseArray<ItemChildClickListener> clickListeners;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.resources = this.context.getResources();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent, T item);

    public List<T> getItems() {
        return this.items;
    }

    public void addItems(List<T> newItems) {
        if (newItems != null) {
            this.items.addAll(newItems);
            this.notifyDataSetChanged();
        }

    }

    public void prependItems(List<T> newItems) {
        this.insertItems(newItems, 0);
    }

    public void insertItems(List<T> newItems, int index) {
        // index may also be the size, so prependItems fills an empty adapter and the end can be
        // inserted at.
        if (newItems != null && index <= this.items.size()) {
            this.items.addAll(index, newItems);
            this.notifyDataSetChanged();
        }

    }

    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        // Returns null past the end: with 5 items, position 5 gives null.
        return this.items != null && position <= this.items.size() - 1 ? this.items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the end pass a null item to getItemView rather than throwing.
        T item = position >= this.items.size() ? null : this.items.get(position);
        convertView = this.getItemView(position, convertView, parent, item);
        this.bindItemClickListeners(convertView, Integer.valueOf(position), item);
        return convertView;
    }

    /**
     * The row's tag holds a SparseArray from view id to child view. The first lookup of an id uses
     * findViewById and later lookups hit the cache. The cast throws if the tag holds anything
     * else.
     */
    protected <E extends View> E findChildView(View convertView, int id) {
        SparseArray<View> holder = (SparseArray) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray();
            convertView.setTag(holder);
        }

        View childView = holder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            holder.put(id, childView);
        }

        return (E) childView;
    }

    /**
     * For each registered id, a new listener is set on that child of the row, capturing this row's
     * itemView, position and item. Ids the row does not contain are skipped.
     */
    private void bindItemClickListeners(final View itemView, final Integer position, final Object item) {
        if (this.clickListeners != null) {
            for (int i = 0; i < this.clickListeners.size(); ++i) {
                final Integer key = this.clickListeners.keyAt(i);
                final ItemChildClickListener listener = this.clickListeners.get(key.intValue());
                View childView = itemView.findViewById(key.intValue());
                if (childView != null && listener != null) {
                    childView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            listener.onItemChildClick(itemView, v, position, item);
                        }
                    });
                }
            }

        }
    }

    /**
     * Registering the same id again replaces the earlier listener. The change reaches only rows
     * bound after the call, because listeners are attached in getView.
     */
    public void setOnItemChildClickListener(Integer id, ItemChildClickListener listener) {
        if (this.clickListeners == null) {
            this.clickListeners = new SparseArray();
        }

        this.clickListeners.put(id.intValue(), listener);
    }

    /**
     * Stores the position and triggers a redraw so rows can reflect the selection.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public interface ItemChildClickListener {
        void onItemChildClick(View itemView, View clickedView, Integer position, Object item);
    }
}
