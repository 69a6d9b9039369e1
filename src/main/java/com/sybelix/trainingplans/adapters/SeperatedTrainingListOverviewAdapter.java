/*
 * Merges several row adapters into one list and puts a header row before each section's rows. Call
 * addSection once per section before the list is shown: it adds a header model to the shared
 * header adapter and stores the row adapter under its id. Each position lookup walks the sections
 * in the order they were added. It subtracts each section's size, its row count plus one for the
 * header, until the position falls inside a section.
 */
package com.sybelix.trainingplans.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.sybelix.common.api.models.SchemaDetailsModel;
import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel;

public class SeperatedTrainingListOverviewAdapter extends BaseAdapter {

    /**
     * the section headers
     */
    private final SeperatedTrainingListSectionAdapter headers;
    /**
     * LinkedHashMap keeps the sections in insertion order. That order must match the order of
     * header models, because getView picks a header by section index.
     */
    private final Map<Integer, Adapter> sections = new LinkedHashMap<>();

    private final SchemaDetailsModel mSchemaDetailsModel;


    public SeperatedTrainingListOverviewAdapter(Context context, SchemaDetailsModel schemaDetailsModel) {
        headers = new SeperatedTrainingListSectionAdapter(context);
        mSchemaDetailsModel = schemaDetailsModel;
    }

    public void addSection(int inscription_id, List<StatistiekenVoorGebruikerModel.InschrijvingSamenvatting> items, Adapter adapter) {
        int completedCount = 0;

        // Counts completed items for the header. For example, five items of which two have
        // IsCompleted set give a completedCount of 2.
        for (StatistiekenVoorGebruikerModel.InschrijvingSamenvatting item : items) {
            if (item.IsCompleted) completedCount++;
        }

        headers.addSection(
                new TrainingPlanOverviewSectionModel(
                        mSchemaDetailsModel.Schema.Naam,
                        inscription_id,
                        mSchemaDetailsModel.Schema.AmountOfWeeks + 1,
                        items.size(),
                        completedCount));

        // A repeated id keeps its earlier place in the map but takes the new adapter, while
        // headers still gains one more model.
        sections.put(inscription_id, adapter);
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public Object getItem(int position) {
        // With sections of 3 and 2 rows the count is 7. Position 4 becomes 0 after subtracting 4,
        // so it is the second header, and position 5 is row 0 of the second section. A header
        // position returns the section's id.
        for (Object inscription_id : sections.keySet()) {
            Adapter adapter = sections.get(inscription_id);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)  return inscription_id;
            if (position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Object inscription_id : sections.keySet()) {
            Adapter adapter = sections.get(inscription_id);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)  return 0;
            // Header rows are type 0, and each section's own types are shifted past those of
            // earlier sections. With one type per section, first-section rows are type 1,
            // second-section rows are type 2, and getViewTypeCount gives 3. A position past the
            // end gives -1.
            if (position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object inscription_id : sections.keySet()) {
            Adapter adapter = sections.get(inscription_id);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) return headers.getView(sectionnum, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows, which have type 0, are the only rows that cannot be clicked.
        return (getItemViewType(position) != 0);
    }
}
