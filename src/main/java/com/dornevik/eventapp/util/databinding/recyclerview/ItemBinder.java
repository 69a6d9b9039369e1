package com.dornevik.eventapp.util.databinding.recyclerview;

/**
 * Tells BindingRecyclerViewAdapter which layout shows an item and which binding variable takes it.
 */
public interface ItemBinder<T> {
    int getLayoutRes(T model);

    int getBindingVariable(T model);
}
