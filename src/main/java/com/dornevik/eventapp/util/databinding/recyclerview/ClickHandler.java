package com.dornevik.eventapp.util.databinding.recyclerview;

/**
 * Called with the item whose row was clicked in a BindingRecyclerViewAdapter.
 */
public interface ClickHandler<T> {
    void onClick(T model);
}
