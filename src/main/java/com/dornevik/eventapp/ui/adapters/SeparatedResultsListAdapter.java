/*
 * Flattens several per-race ResultsAdapters into one ListView, each section being a header row
 * followed by that adapter's rows. Sections sit in a LinkedHashMap keyed by race name, and
 * ResultsHeaderAdapter receives each RaceResults in the same order, so a header's index matches
 * its section's place in the map. Every position lookup walks the sections in order, subtracting
 * each section's size (its row count plus one header) until the position falls inside one.
 */
package com.dornevik.eventapp.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.dornevik.eventapp.api.models.results.ParticipantResult;
import com.dornevik.eventapp.api.models.results.RaceResults;
import com.dornevik.eventapp.livetracking.results.ResultsAdapter;
import com.dornevik.eventapp.livetracking.results.ResultsHeaderAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedResultsListAdapter extends BaseAdapter {

	public final Map<String, ResultsAdapter> sections = new LinkedHashMap<>();
	public ResultsHeaderAdapter headers = null;

	public SeparatedResultsListAdapter(ResultsHeaderAdapter.HeaderClickListener onHeaderClickListener) {
		headers = new ResultsHeaderAdapter(onHeaderClickListener);
	}

	/**
	 * A RaceResults whose Name is already present replaces the earlier adapter under that key, and
	 * the key keeps its original place in the order.
	 */
	public void addSection(RaceResults section, ResultsAdapter adapter) {
		headers.add(section);
		sections.put(section.Name, adapter);
	}

	@Override
	public Object getItem(int position) {
		// Example with section A (2 rows) and section B (3 rows): position 0 returns key A, 2
		// returns A's row 1, 3 returns key B, 5 returns B's row 1, and 7 or more gives null.
		for (Object section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) return section;
			if (position < size) return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Headers share one type, and each section adds its own types, so ListView never hands a
		// header's recycled view to a section adapter or the reverse.
		int total = 1;
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks headers, and each section's types are shifted past those of earlier
		// sections. With A and B having one type each, A's rows are type 1 and B's rows type 2.
		int type = 1;
		for (Object section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) return 0;
			if (position < size) return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows (type 0) are reported as disabled, so the list does not treat them as
		// clickable items.
		return (getItemViewType(position) != 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// sectionnum counts the sections passed, which matches the header adapter's index
			// because both were filled in addSection order.
			if (position == 0) return headers.getView(sectionnum, convertView, parent);
			if (position < size) return adapter.getView(position - 1, convertView, parent);

			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void insert(ParticipantResult participantResult) {

		// Only the first section whose race id matches receives the result. notifyDataSetChanged
		// runs even when no section matches.
		for (ResultsAdapter adapter : sections.values()) {
			if (adapter.getRaceId() == participantResult.RaceId) {
				adapter.insert(participantResult);
				break;
			}
		}
		notifyDataSetChanged();
	}
}
