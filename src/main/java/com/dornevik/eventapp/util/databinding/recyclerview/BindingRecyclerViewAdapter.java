/*
 * Adapts items to RecyclerView rows. The ItemBinder's layout id for an item doubles as its view
 * type, each row is inflated as a data binding, and binding puts the item into the variable the
 * binder names. setItems swaps the list and moves the change callback to the new list. A click on
 * a row hands that row's item to whichever ClickHandler is set at the time of the click.
 */
package com.dornevik.eventapp.util.databinding.recyclerview;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows a collection with one data-bound layout per item, chosen by an ItemBinder. An
 * ObservableList is followed: changes to it update the rows.
 */
public class BindingRecyclerViewAdapter<T> extends RecyclerView.Adapter<BindingRecyclerViewAdapter.ViewHolder> {
    private final ItemBinder<T> itemBinder;
    /**
     * Starts empty rather than null, because setItems checks the old list before it replaces it.
     */
    private List<T> items = new ArrayList<>();
    private ClickHandler<T> clickHandler;

    /**
     * Turns list changes into the matching notify calls; it is registered only while an
     * ObservableList is the shown list.
     */
    private final ObservableList.OnListChangedCallback<ObservableList<T>> listChangedCallback = new ObservableList.OnListChangedCallback<ObservableList<T>>() {
        @Override
        public void onChanged(ObservableList<T> sender) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(ObservableList<T> sender, int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(ObservableList<T> sender, int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(ObservableList<T> sender, int fromPosition, int toPosition, int itemCount) {
            // A move is reported as a full change instead of single moves.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(ObservableList<T> sender, int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public BindingRecyclerViewAdapter(ItemBinder<T> itemBinder, Collection<T> items) {
        this.itemBinder = itemBinder;
        setItems(items);
    }

    /**
     * Shows these items instead of the current ones. Null shows nothing.
     */
    public void setItems(Collection<T> items) {
        // Detaches from the old list, so its later changes no longer notify this adapter.
        if (this.items instanceof ObservableList) {
            ((ObservableList<T>) this.items).removeOnListChangedCallback(listChangedCallback);
        }

        if (items instanceof ObservableList) {
            // The list itself is kept, not a copy, so its changes and the rows stay in step.
            this.items = (ObservableList<T>) items;
            ((ObservableList<T>) items).addOnListChangedCallback(listChangedCallback);
        } else {
            // Other collections are copied, so later changes to them are not shown until setItems
            // is called again.
            this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }
        notifyDataSetChanged();
    }

    public void setClickHandler(ClickHandler<T> clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the view type, so onCreateViewHolder receives it as layoutId and
        // inflates that layout.
        return itemBinder.getLayoutRes(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T item = items.get(position);
        holder.binding.setVariable(itemBinder.getBindingVariable(item), item);
        // Binds now rather than on the next frame, so the row is measured with its data.
        holder.binding.executePendingBindings();
        // Each bind sets a new listener that holds this item; clickHandler is read at click time,
        // so a handler set later also applies to rows already shown.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (clickHandler != null) {
                clickHandler.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
