/*
 * Data-binding adapters that let a layout set items, an item binder and a click handler on a
 * RecyclerView in any order. Items and handler go straight to the adapter once one is attached;
 * until then they wait in view tags. setItemViewBinder builds a new BindingRecyclerViewAdapter
 * from whatever is waiting and attaches it. An adapter therefore appears only after itemViewBinder
 * is bound, and the other setters cast any attached adapter to BindingRecyclerViewAdapter.
 */
package com.dornevik.eventapp.util.databinding.recyclerview;

import android.databinding.BindingAdapter;
import android.support.v7.widget.RecyclerView;

import java.util.Collection;

public class RecyclerViewBindings {

    // View tag keys that hold the items and click handler until an adapter exists
    private static final int TAG_ITEMS = -123;
    private static final int TAG_HANDLER = -124;

    @BindingAdapter(
            value = {"items"},
            requireAll = false)
    public static <T> void setItems(RecyclerView recyclerView, Collection<T> items) {
        BindingRecyclerViewAdapter<T> adapter = (BindingRecyclerViewAdapter<T>)
                recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setItems(items);
        } else {
            recyclerView.setTag(TAG_ITEMS, items);
        }
    }

    @BindingAdapter(
            value = {"itemViewBinder"},
            requireAll = false)
    public static <T> void setItemViewBinder(RecyclerView recyclerView, ItemBinder<T> itemViewBinder) {
        // Either tag is null when items or handler have not been bound yet, so the adapter may
        // start with null items and no handler until the other setters run.
        Collection<T> items = (Collection<T>) recyclerView.getTag(TAG_ITEMS);
        ClickHandler<T> handler = (ClickHandler<T>) recyclerView.getTag(TAG_HANDLER);
        BindingRecyclerViewAdapter<T> adapter = new BindingRecyclerViewAdapter<>(itemViewBinder, items);
        if (handler != null) {
            adapter.setClickHandler(handler);
        }
        recyclerView.setAdapter(adapter);
    }

    @BindingAdapter(
            value = {"clickHandler"},
            requireAll = false)
    public static <T> void setHandler(RecyclerView recyclerView, ClickHandler<T> handler) {
        BindingRecyclerViewAdapter<T> adapter = (BindingRecyclerViewAdapter<T>) recyclerView.getAdapter();
        if(adapter != null) {
            adapter.setClickHandler(handler);
        } else {
            recyclerView.setTag(TAG_HANDLER, handler);
        }
    }

}
