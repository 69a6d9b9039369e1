/*
 * Builds a confirmation dialog for sharing a training plan. The factory fills the title, message
 * text and link from string resources and the provider, then stores them as fragment arguments,
 * which Android restores when it recreates the fragment. onCreateDialog reads them back to show
 * the text with the link on the next line. The share button sends them through a system chooser.
 */
package nl.sybelix.common.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import nl.sybelix.common.R;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.interfaces.SocialShareConfigProvider;

/**
 * Shows what will be shared and, on "share", hands the text and link to the apps that can send
 * them. The text is made when the dialog is created, so it survives recreation.
 */
public class SocialShareDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_TEXT = "KEY_TEXT";
    private static final String KEY_URL = "KEY_URL";

    /**
     * The provider's getContext must not be null, because the strings are resolved here rather
     * than in the dialog. The keys name, trainingplan and app passed to StringFormatter get the
     * user's name, planName and the app's name.
     */
    public static SocialShareDialogFragment newTrainingPlanInstance(SocialShareConfigProvider provider, String planName) {
        Context context = provider.getContext();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, context.getString(R.string.social_share_training_plan_title));
        args.putString(KEY_TEXT, StringFormatter.fromResource(context, R.string.social_share_description_training_plan)
                .with("name", provider.getUserName())
                .with("trainingplan", planName)
                .with("app", provider.getAppName())
                .toString());
        // The link comes from its own resource, with the event id filled in under the key eventId.
        args.putString(KEY_URL, StringFormatter.fromResource(context, R.string.social_share_url_training_plan)
                .with("eventId", provider.getEventId())
                .toString());

        SocialShareDialogFragment fragment = new SocialShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // getActivity() gives the dialog its theme and context. The Cancel button has no listener,
        // so it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setMessage(args.getString(KEY_TEXT) + "\n" + args.getString(KEY_URL))
                .setPositiveButton(R.string.social_share_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Like the other shares in the app: the text as subject, the link as body.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, args.getString(KEY_TEXT));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, args.getString(KEY_URL));
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.social_share_button)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
