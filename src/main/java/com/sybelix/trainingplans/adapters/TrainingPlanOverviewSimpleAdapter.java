/*
 * Binds each enrollment summary to a list row showing a day name, a day number, a title and an
 * image. It reuses recycled rows through a ViewHolder stored in the row's tag. How the row looks
 * depends on three things: whether the entry's date is today, earlier or later; whether its Id is
 * -1; and whether it is completed. Rows are recycled, so each branch sets the visibility, typeface
 * and colours again that another item may have changed. The completion check runs last and can
 * replace whatever image the date branches chose.
 */
package com.sybelix.trainingplans.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.sybelix.trainingplans.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.sybelix.common.api.models.StatistiekenVoorGebruikerModel;
import nl.sybelix.common.converters.DpConverter;
import nl.sybelix.common.glide.ColorTransformation;
import nl.sybelix.common.util.DateUtil;

public class TrainingPlanOverviewSimpleAdapter extends BaseAdapter {

    /**
     * Held by reference, so getCount and getView always read the caller's current list.
     */
    private List<StatistiekenVoorGebruikerModel.InschrijvingSamenvatting> mInschrijvingSamenvattingen;
    private final Context mContext;
    /**
     * Used for the day-name and day-number formats, so names follow this locale rather than the
     * device default.
     */
    private final Locale mLocale;

    public TrainingPlanOverviewSimpleAdapter(Context context, List<StatistiekenVoorGebruikerModel.InschrijvingSamenvatting> values, Locale locale) {
        mInschrijvingSamenvattingen = values;
        mContext = context;
        mLocale = locale;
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

        // A new row is inflated and its ViewHolder is stored in the tag only once; a recycled row
        // reads its holder back from the tag.
        if (convertview == null) {
            convertview = LayoutInflater.from(mContext).inflate(R.layout.training_plan_overview_list_item, null);
            vh = new ViewHolder(convertview);
            convertview.setTag(vh);
        } else {
            vh = (ViewHolder) convertview.getTag();
        }

        StatistiekenVoorGebruikerModel.InschrijvingSamenvatting targEntry = mInschrijvingSamenvattingen.get(position);
        vh.lblDescription.setText(targEntry.Titel);

        Date entryDate = targEntry.Date;
        if(entryDate != null) {
            vh.lblDateDayName.setVisibility(View.VISIBLE);
            vh.lblDateDayNumber.setVisibility(View.VISIBLE);
            // "EEE" gives the short day name in mLocale, and "d" gives the day of the month
            // without padding, so the 5th shows as 5.
            vh.lblDateDayName.setText((new SimpleDateFormat("EEE", mLocale)).format(entryDate));
            vh.lblDateDayNumber.setText((new SimpleDateFormat("d", mLocale)).format(entryDate));

            RequestBuilder<Drawable> requestBuilderCheckImage;
            ColorTransformation colorTransformation;

            // Entries dated today get a bold description and primary colours; only the image's
            // visibility depends on the Id.
            if(DateUtil.areDatesOnSameDay(entryDate, new Date())) {
                vh.lblDescription.setTypeface(null, Typeface.BOLD);
                vh.lblDescription.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
                vh.lblDateDayName.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
                vh.lblDateDayNumber.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));

                // Hide the image for entries with id -1
                if(targEntry.Id == -1) {
                    vh.imgView.setVisibility(View.GONE);
                } else {
                    vh.imgView.setVisibility(View.VISIBLE);

                    if(targEntry.Id == -1) {
                        ViewGroup.LayoutParams params = vh.imgView.getLayoutParams();

                        params.height = DpConverter.dpToPx(24);
                        params.width = DpConverter.dpToPx(24);

                        vh.imgView.setLayoutParams(params);

                        requestBuilderCheckImage = Glide.with(mContext).load(R.drawable.check_round);
                        colorTransformation = new ColorTransformation(mContext, mContext.getResources().getColor(R.color.app_green));
                        requestBuilderCheckImage.apply(RequestOptions.bitmapTransform(colorTransformation)).into(vh.imgView);
                    }
                }
            }
            else if (DateUtil.isDayBeforeToday(entryDate)) {
                vh.lblDescription.setTypeface(null, Typeface.NORMAL);
                vh.lblDescription.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
                vh.lblDateDayName.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
                vh.lblDateDayNumber.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
                vh.imgView.setVisibility(View.VISIBLE);

                if(targEntry.Id == -1) {
                    // DpConverter turns 24dp into pixels, and the changed layout params are
                    // applied again so the new size takes effect.
                    ViewGroup.LayoutParams params = vh.imgView.getLayoutParams();

                    params.height = DpConverter.dpToPx(24);
                    params.width = DpConverter.dpToPx(24);

                    vh.imgView.setLayoutParams(params);
                    // Glide loads check_round, and ColorTransformation, applied as a bitmap
                    // transform, tints it with app_green.
                    requestBuilderCheckImage = Glide.with(mContext).load(R.drawable.check_round);
                    colorTransformation = new ColorTransformation(mContext, mContext.getResources().getColor(R.color.app_green));
                    requestBuilderCheckImage.apply(RequestOptions.bitmapTransform(colorTransformation)).into(vh.imgView);
                }
            }
            else if (DateUtil.isDayAfterToday(entryDate)) {
                // Later days use the normal typeface and secondary colours; the image is hidden for id -1.
                vh.lblDescription.setTypeface(null, Typeface.NORMAL);
                vh.lblDescription.setTextColor(mContext.getResources().getColor(R.color.text_secondary_dark));
                vh.lblDateDayName.setTextColor(mContext.getResources().getColor(R.color.text_secondary_dark));
                vh.lblDateDayNumber.setTextColor(mContext.getResources().getColor(R.color.text_secondary_dark));

                if(targEntry.Id == -1) {
                    vh.imgView.setVisibility(View.GONE);
                } else {
                    vh.imgView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a date the day labels are hidden and the description uses the normal
            // typeface and primary colour; the image is hidden for id -1.
            vh.lblDateDayName.setVisibility(View.GONE);
            vh.lblDateDayNumber.setVisibility(View.GONE);
            vh.lblDescription.setTypeface(null, Typeface.NORMAL);
            vh.lblDescription.setTextColor(mContext.getResources().getColor(R.color.text_primary_dark));
            vh.imgView.setVisibility(targEntry.Id == -1 ? View.GONE : View.VISIBLE);
        }

        // Runs after the date branches, so a completed entry always loads the 24dp green check
        // into the image and replaces any earlier load. Visibility is not changed here, so the
        // check shows only where a branch above made the image visible.
        if (targEntry.IsCompleted) {
            ViewGroup.LayoutParams params = vh.imgView.getLayoutParams();

            params.height = DpConverter.dpToPx(24);
            params.width = DpConverter.dpToPx(24);

            vh.imgView.setLayoutParams(params);
            RequestBuilder<Drawable> requestBuilderCheckImage = Glide.with(mContext).load(R.drawable.check_round);
            requestBuilderCheckImage.apply(RequestOptions.bitmapTransform(new ColorTransformation(mContext, mContext.getResources().getColor(R.color.app_green)))).into(vh.imgView);
        } else if (targEntry.Id != -1) {
            Glide.with(mContext).clear(vh.imgView);
        }

        return convertview;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public class ViewHolder {

        View view;
        TextView lblDateDayName;
        TextView lblDateDayNumber;
        TextView lblDescription;
        ImageView imgView;

        ViewHolder(View v) {
            view = v;
            lblDateDayName = (TextView) v.findViewById(R.id.training_plan_overview_date_dayname);
            lblDateDayNumber = (TextView) v.findViewById(R.id.training_plan_overview_date_daynumber);
            lblDescription = (TextView) v.findViewById(R.id.training_plan_overview_description);
            imgView = (ImageView) v.findViewById(R.id.training_plan_overview_image);
        }
    }
}
