package nl.sybelix.common.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections: each is a header row (the header layout, a TextView, showing the
 * section title) followed by the rows of the section's adapter, in the order added. With
 * sections of 2 and 3 rows, position 0 is header A, 1-2 are A's rows, 3 is header B and 4-6 are
 * B's rows. Headers are not clickable.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    private final ArrayAdapter<String> mHeaders;
    private final List<Adapter> mSections = new ArrayList<>();

    public SeparatedListAdapter(Context context, int headerLayoutRes) {
        mHeaders = new ArrayAdapter<>(context, headerLayoutRes);
    }

    public void addSection(String header, Adapter adapter) {
        mHeaders.add(header);
        mSections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : mSections) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * A header position gives the section title, a row position the item of its section.
     */
    @Override
    public Object getItem(int position) {
        for (int section = 0; section < mSections.size(); section++) {
            Adapter adapter = mSections.get(section);
            if (position == 0) return mHeaders.getItem(section);
            if (position <= adapter.getCount()) return adapter.getItem(position - 1);
            position -= adapter.getCount() + 1;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 0 for headers; the types of each section follow those of the sections before it.
     */
    @Override
    public int getItemViewType(int position) {
        int firstType = TYPE_HEADER + 1;
        for (Adapter adapter : mSections) {
            if (position == 0) return TYPE_HEADER;
            if (position <= adapter.getCount()) return firstType + adapter.getItemViewType(position - 1);
            position -= adapter.getCount() + 1;
            firstType += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : mSections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int section = 0; section < mSections.size(); section++) {
            Adapter adapter = mSections.get(section);
            if (position == 0) return mHeaders.getView(section, convertView, parent);
            if (position <= adapter.getCount()) return adapter.getView(position - 1, convertView, parent);
            position -= adapter.getCount() + 1;
        }
        return null;
    }
}
