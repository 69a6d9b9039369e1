/*
 * Shows the confirmation dialog after a training plan is chosen: an image, an optional distance
 * label, a subscription message and, when enabled, a share button, closed with a single done
 * button. The caller sets the plan summary, and onCreateDialog builds the view from it and from
 * the Application's TrainingPlanConfigProvider. The share button opens SocialShareDialogFragment
 * with this dialog as its SocialShareConfigProvider.
 */
package com.sybelix.trainingplans.fragments.selectplan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sybelix.trainingplans.R;
import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import nl.sybelix.common.AnalyticsWrapper;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.api.models.SchemaModel;
import nl.sybelix.common.fragments.SocialShareDialogFragment;
import nl.sybelix.common.interfaces.SocialShareConfigProvider;
import nl.sybelix.common.util.MathUtils;

/**
 * setSchemaSamenvatting must be called before the dialog is created. A dialog that the framework
 * recreates (rotation, restored process) has no summary and closes itself.
 */
public class SelectPlanSuccessDialog extends DialogFragment implements SocialShareConfigProvider
{
    private SchemaModel.SchemaSamenvatting mSchemaSamenvatting;
    /**
     * Assigned in onCreateDialog; the SocialShareConfigProvider getters dereference it, so they
     * work only after the dialog has been built.
     */
    private TrainingPlanConfigProvider mProvider;

    public SchemaModel.SchemaSamenvatting getSchemaSamenvatting()
    {
        return mSchemaSamenvatting;
    }

    public void setSchemaSamenvatting(SchemaModel.SchemaSamenvatting schemaSamenvatting)
    {
        mSchemaSamenvatting = schemaSamenvatting;
    }

    @Override
    public String getAppName()
    {
        return mProvider.getAppName();
    }

    @Override
    public String getUserName()
    {
        return mProvider.getUserName();
    }

    @Override
    public Integer getEventId()
    {
        return mProvider.getEventId();
    }

    /**
     * Answers both Fragment.getContext and the provider interface with the hosting activity, which
     * is null after detach.
     */
    @Override
    public Context getContext()
    {
        return getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (mSchemaSamenvatting == null)
        {
            // The framework requires a non-null dialog, so a plain default one is still returned
            // while dismiss removes the fragment.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // Requires the Application class to implement TrainingPlanConfigProvider.
        mProvider = (TrainingPlanConfigProvider) getActivity().getApplication();

        // The screen is reported only for dialogs that have a summary.
        AnalyticsWrapper.reportStartScreen(getContext(), getString(R.string.analytics_screen_training_plan_selected));

        // Inflated with a null parent because the AlertDialog hosts it through setView.
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.training_plan_selected_dialog, null);

        ImageView imageView = (ImageView) titleView.findViewById(R.id.training_plan_detail_image);
        // Without an image URL, a bundled picture is chosen by Niveau from 1 to 4; any other
        // Niveau leaves the image view as the layout defines it.
        if (mSchemaSamenvatting.ImageUrl == null)
        {
            // set default image
            if(mSchemaSamenvatting.Niveau == 1)
            {
                Glide.with(getActivity())
                    .load(R.drawable.plan_beginner)
                    .into((ImageView) titleView.findViewById(R.id.training_plan_detail_image));
            }
            else if(mSchemaSamenvatting.Niveau == 2)
            {
                Glide.with(getActivity())
                    .load(R.drawable.plan_basic)
                    .into((ImageView) titleView.findViewById(R.id.training_plan_detail_image));
            }
            else if(mSchemaSamenvatting.Niveau == 3)
            {
                Glide.with(getActivity())
                    .load(R.drawable.plan_intermediate)
                    .into((ImageView) titleView.findViewById(R.id.training_plan_detail_image));
            }
            else if(mSchemaSamenvatting.Niveau == 4)
            {
                Glide.with(getActivity())
                    .load(R.drawable.plan_advanced)
                    .into((ImageView) titleView.findViewById(R.id.training_plan_detail_image));
            }
        }
        else
        {
            Glide.with(getActivity())
                    .load(mSchemaSamenvatting.ImageUrl)
                    .into(imageView);
        }

        // The short title shows the distance in kilometres: AfstandInM divided by 1000, rounded by
        // MathUtils.round and suffixed with K. Without a distance the label is removed from the
        // layout.
        if (mSchemaSamenvatting.AfstandInM != null)
        {
            titleView.findViewById(R.id.training_plan_selected_dialog_short_title).setVisibility(View.VISIBLE);
            ((TextView) titleView.findViewById(R.id.training_plan_selected_dialog_short_title)).setText(MathUtils.round(mSchemaSamenvatting.AfstandInM / 1000) + "K");
        }
        else
        {
            titleView.findViewById(R.id.training_plan_selected_dialog_short_title).setVisibility(View.GONE);
        }

        // The template's youaresubscribedto and trainingplan placeholders are filled with the
        // shared prefix string and the plan name.
        String text = StringFormatter.from(getString(R.string.training_plan_selected_dialog_message_template))
                .with("youaresubscribedto", getString(R.string.social_share_training_plan_subscribed_prefix))
                .with("trainingplan", mSchemaSamenvatting.Naam)
                .toString();

        ((TextView) titleView.findViewById(R.id.training_plan_dialog_1)).setText(text);

        Button socialBtn = (Button) titleView.findViewById(R.id.training_plan_selected_dialog_button_round);

        // When social shares are disabled, the share button is hidden and gets no listener.
        if (!mProvider.enableSocialShares())
            socialBtn.setVisibility(View.GONE);
        else
            socialBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Passing this dialog makes the share fragment read app name, user name and
                    // event id through mProvider; it is shown in the same fragment manager under
                    // the tag socialdialog.
                    SocialShareDialogFragment.newTrainingPlanInstance(SelectPlanSuccessDialog.this, mSchemaSamenvatting.Naam)
                            .show(getFragmentManager(), "socialdialog");
                }
            });

        // Only a negative done button is added; titleView becomes the whole content, so the image
        // and title sit in the body.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Animated_theme);
        builder
                .setNegativeButton(R.string.done, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // DialogFragment.dismiss also removes the fragment, rather than only
                        // closing the Dialog.
                        dismiss();
                    }
                })
                .setView(titleView);

        return builder.create();
    }
}
