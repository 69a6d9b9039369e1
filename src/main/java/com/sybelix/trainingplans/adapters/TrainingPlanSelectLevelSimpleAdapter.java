/*
 * Lists schema summaries by name, reusing the overview row layout with both day labels hidden.
 * Recycled rows are handled through a ViewHolder kept in each row's tag, so the child views are
 * looked up only when a row is first inflated. The image view is cached in the holder but not set
 * by this adapter.
 */
package com.sybelix.trainingplans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybelix.trainingplans.R;

import java.util.List;

import nl.sybelix.common.api.models.SchemaModel;

public class TrainingPlanSelectLevelSimpleAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes to the caller's list show up in getCount and getView.
     */
    private List<SchemaModel.SchemaSamenvatting> mInschrijvingSamenvattingen;

    /**
     * The context is not kept; getView inflates with the parent's context instead.
     */
    public TrainingPlanSelectLevelSimpleAdapter(Context context, List<SchemaModel.SchemaSamenvatting> values) {
        mInschrijvingSamenvattingen = values;
    }

    @Override
    public int getCount() {
        return mInschrijvingSamenvattingen.size();
    }

    @Override
    public Object getItem(int position) {
        return mInschrijvingSamenvattingen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder vh;
        if (convertview == null) {
            // On first use the row is inflated and its child views are looked up once into the
            // holder; recycled rows reuse the holder from the tag.
            convertview = LayoutInflater.from(parent.getContext()).inflate(R.layout.training_plan_overview_list_item, null);
            vh = new ViewHolder();
            vh.view = convertview;
            vh.lblDateDayName = (TextView) convertview.findViewById(R.id.training_plan_overview_date_dayname);
            vh.lblDateDayNumber = (TextView) convertview.findViewById(R.id.training_plan_overview_date_daynumber);
            vh.lblDescription = (TextView) convertview.findViewById(R.id.training_plan_overview_description);
            vh.imgView = (ImageView) convertview.findViewById(R.id.training_plan_overview_image);
            convertview.setTag(vh);
        } else {
            vh = (ViewHolder) convertview.getTag();
        }

        SchemaModel.SchemaSamenvatting targEntry = mInschrijvingSamenvattingen.get(position);

        // Both day labels are hidden on every bind because the shared layout is built for dated
        // rows. Hiding them on each call also covers a recycled row.
        vh.lblDateDayName.setVisibility(View.GONE);
        vh.lblDateDayNumber.setVisibility(View.GONE);

        // Only the schema name is shown, in the description label.
        vh.lblDescription.setText(targEntry.Naam);

        return convertview;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        @SuppressWarnings({"UnusedDeclaration"})
        View view;
        TextView lblDateDayName;
        TextView lblDateDayNumber;
        TextView lblDescription;
        ImageView imgView;
    }
}
