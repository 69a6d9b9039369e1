/*
 * Holds one header model per section and draws each as a header row, in the order the models were
 * added. Each getView inflates a new layout rather than reusing convertview. It fills in the plan
 * name, a week text built from a localized template, and a progress bar. The overview adapter
 * indexes this list by section number, so the models must be added in the same order as the
 * sections.
 */
package com.sybelix.trainingplans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybelix.trainingplans.R;

import java.util.ArrayList;
import java.util.List;

import nl.sybelix.common.StringFormatter;

public class SeperatedTrainingListSectionAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The index in this list is the section number that the overview adapter passes to getView.
     */
    private List<TrainingPlanOverviewSectionModel> sectionModels = new ArrayList<>();

    public SeperatedTrainingListSectionAdapter(Context context) {
        mContext = context;
    }

    public void addSection(TrainingPlanOverviewSectionModel sectionModel) {
        sectionModels.add(sectionModel);
    }

    @Override
    public int getCount() {
        return sectionModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list of models.
        return sectionModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.training_plan_overview_list_section, null);

        TextView lblPlanName = (TextView) view.findViewById(R.id.training_plan_overview_list_section_plan_name);
        TextView lblWeekText = (TextView) view.findViewById(R.id.training_plan_overview_list_section_week_indicator);
        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.training_plan_overview_list_section_progressbar);

        TrainingPlanOverviewSectionModel sectionModel = sectionModels.get(position);

        lblPlanName.setText(sectionModel.TrainingPlanName);

        // The template is filled through StringFormatter, which receives the localized words and
        // the two week numbers under the keys Week, x, of and y.
        String weekText = mContext.getString(R.string.training_plan_overview_week_x_of_y_template);

        lblWeekText.setText(
                StringFormatter.from(weekText)
                        .with("Week", mContext.getString(R.string.training_plan_overview_week))
                        .with("x", sectionModel.WeekCurrentWeekNumber)
                        .with("of", mContext.getString(R.string.training_plan_overview_of))
                        .with("y", sectionModel.WeekTotalWeeks)
                        .format());

        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current maximum. Set in the other order, a value above the old maximum would be cut
        // down.
        progressbar.setMax(sectionModel.CurrentWeekProgressMaxValue);
        progressbar.setProgress(sectionModel.CurrentWeekProgressCurrentValue);
        return view;
    }
}
