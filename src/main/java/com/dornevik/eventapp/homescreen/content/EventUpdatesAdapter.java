/*
 * Binds a list of news items into RecyclerView cards whose layout and binding depend on one source
 * code fixed per adapter: notifications, Facebook or news, and anything else is handled as
 * Twitter. onCreateViewHolder inflates one of three card layouts, and the holder looks up only the
 * views that layout has, so onBindViewHolder must branch on the same source value; fields for the
 * other sources stay null. After the source-specific binding, every direct child of the card
 * either gets a click handler that opens the item's Url in a BrowserFragment or has its handler
 * cleared.
 */
package com.dornevik.eventapp.homescreen.content;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.api.models.EventNewsModel;
import com.dornevik.eventapp.fragments.BrowserFragment;
import com.dornevik.eventapp.scorerun.R;

import java.util.Date;
import java.util.List;

import nl.sybelix.common.ui.AspectRatioImageView;
import nl.sybelix.common.util.DateUtil;
import nl.sybelix.common.util.StringUtil;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class EventUpdatesAdapter extends RecyclerView.Adapter
{

	private final List<EventNewsModel.EventNewsItem> mNewsItems;
	/**
	 * The default is always overwritten by the constructor.
	 */
	private int mNewsSource = EventUpdatesFragment.Companion.getNEWS();
	private final BaseActivity mParentActivity;
	/**
	 * Number of leading positions treated as new notifications; they get a left margin in
	 * bindNotificationViewHolder.
	 */
	private int mNewNotifs;

	public EventUpdatesAdapter(BaseActivity parentActivity, List<EventNewsModel.EventNewsItem> newsItems, int newsSource, int newNotifs)
	{
		super();
		mParentActivity = parentActivity;
		mNewsItems = newsItems;
		mNewsSource = newsSource;
		mNewNotifs = newNotifs;
	}

	/**
	 * Items at least 48 hours old show an absolute medium date-time, newer ones a relative span
	 * with one-second resolution. For example, an item 50 hours old shows a full date and time,
	 * while one 3 hours old shows something like "3 hours ago". With a null Date the date view is
	 * not written at all.
	 */
	private void bindNotificationViewHolder(int position, final EventUpdateViewHolder holder, EventNewsModel.EventNewsItem newsItem)
	{
		// Add the data to the card
		holder.summaryText.setText(newsItem.Summary);
		if (newsItem.Date != null)
		{
			if (DateUtil.getDateDiffInHours(newsItem.Date, new Date()) >= 48)
			{
				holder.dateText.setText(new DateTime(newsItem.Date).toString(DateTimeFormat.mediumDateTime()));
			}
			else
			{
				holder.dateText.setText(DateUtils.getRelativeTimeSpanString(newsItem.Date.getTime(), new Date().getTime(), 1000));
			}
		}

		View cardView = holder.parentView.findViewById(R.id.card_event_notif_item);
		// A fresh LayoutParams is built on every bind, so the margin from an earlier binding of a
		// recycled holder is always replaced.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// setMargins takes pixels. With mNewNotifs = 2, positions 0 and 1 get a left margin of 4
		// and position 2 gets 0.
		params.setMargins(position < mNewNotifs ? 4 : 0, 0, 0, 0);

		cardView.setLayoutParams(params);

		// Show url if available
		if (StringUtil.isNotNullOrEmpty(newsItem.Url))
		{
			// Visibility is set in both branches because holders are recycled between items with
			// and without a Url.
			holder.urlText.setVisibility(View.VISIBLE);
			holder.urlText.setText(newsItem.Url);
		}
		else
		{
			holder.urlText.setVisibility(View.GONE);
		}

		// Check if valid image url is available
		if (StringUtil.isNotNullOrEmpty(newsItem.ImageUrl))
		{
			holder.image.setVisibility(View.VISIBLE);
			// Glide is bound to the activity, so loads follow its lifecycle.
			Glide.with(mParentActivity)
					.load(newsItem.ImageUrl)
					.into(holder.image);
		}
		else
		{
			holder.image.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount()
	{
		// A null list is shown as empty instead of failing.
		if (mNewsItems == null)
		{
			return 0;
		}
		return mNewsItems.size();
	}

	@Override
	public long getItemId(int i)
	{
		// The id is just the position, so it does not follow an item if the list changes.
		return i;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final EventUpdateViewHolder updateViewHolder = (EventUpdateViewHolder) holder;
		final EventNewsModel.EventNewsItem newsItem = mNewsItems.get(position);

		// These branches must match the layout choice in onCreateViewHolder, or the holder fields
		// used here are null.
		if (mNewsSource == EventUpdatesFragment.Companion.getNOTIFICATIONS())
		{
			bindNotificationViewHolder(position, updateViewHolder, newsItem);
		}
		else if (mNewsSource == EventUpdatesFragment.Companion.getFACEBOOK() || mNewsSource == EventUpdatesFragment.Companion.getNEWS())
		{
			if (mNewsSource == EventUpdatesFragment.Companion.getFACEBOOK())
			{
				updateViewHolder.summaryText.setText(newsItem.Summary);
				// Facebook cards hide the header. News cards set the title but never change the
				// header's visibility.
				updateViewHolder.headerText.setVisibility(View.GONE);
			}
			else
			{
				updateViewHolder.headerText.setText(newsItem.Title);
			}

			long date = newsItem.Date.getTime();
			Time t = new Time();
			t.set(date);
			// Uses the default locale's date and time representations.
			String datetime = t.format("%x %X");
			updateViewHolder.dateText.setText(datetime);
			// The thumbnail is shown only when ImageUrl is non-empty and also passes
			// StringUtil.isUrl.
			if (newsItem.ImageUrl != null && !newsItem.ImageUrl.equals("") && StringUtil.isUrl(newsItem.ImageUrl))
			{
				updateViewHolder.thumbnail.setVisibility(View.VISIBLE);
				//noinspection deprecation
				updateViewHolder.thumbnail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						Glide.with(updateViewHolder.thumbnail.getContext())
								.load(newsItem.ImageUrl)
								.into(updateViewHolder.thumbnail);

						updateViewHolder.thumbnail.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
			}
			else
			{
				updateViewHolder.thumbnail.setVisibility(View.GONE);
			}
			if (newsItem.Summary != null)
			{
				updateViewHolder.summaryText.setVisibility(View.VISIBLE);
				// Summary is parsed as HTML, and LinkMovementMethod makes the links in it
				// clickable.
				updateViewHolder.summaryText.setText(Html.fromHtml(newsItem.Summary));
				updateViewHolder.summaryText.setMovementMethod(LinkMovementMethod.getInstance());
			}
			else
			{
				updateViewHolder.summaryText.setVisibility(View.GONE);
			}
		}
		else
		{
			// Twitter!
			updateViewHolder.twitterView.setOnClickListener(v -> {
				if (StringUtil.isUrl(newsItem.Url))
				{
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(newsItem.Url));
					mParentActivity.startActivity(i);
				}
			});
			long date = newsItem.Date.getTime();

			Time t = new Time();
			t.set(date);
			String datetime = t.format("%x %X");
			updateViewHolder.timeDate.setText(datetime);

			// author name
			updateViewHolder.authorName.setText(newsItem.Author);

			// Author screen name
			updateViewHolder.authorNickName.setText(newsItem.AuthorNickname);

			// Tweet content
			updateViewHolder.tweetContent.setText(Html.fromHtml(newsItem.Summary));

			// Favorite count
			updateViewHolder.likesCount.setText(Integer.toString(newsItem.LikeCount));

			// Profile picture
			if (StringUtil.isNotNullOrEmpty(newsItem.AuthorProfileImageUrl))
			{
				Glide.with(mParentActivity)
						.load(newsItem.AuthorProfileImageUrl)
						.into(updateViewHolder.authorProfileImage);
			}
			else
			{
				// Falls back to the launcher icon so a recycled holder never keeps another
				// author's picture.
				Glide.with(mParentActivity)
						.load(R.drawable.ic_launcher)
						.into(updateViewHolder.authorProfileImage);
			}

			// Media Image
			if (newsItem.ImageUrl != null && !newsItem.ImageUrl.isEmpty())
			{
				updateViewHolder.image.setVisibility(View.VISIBLE);
				Glide.with(mParentActivity)
						.load(newsItem.ImageUrl)
						.into(updateViewHolder.image);
			}
			else
			{
				updateViewHolder.image.setVisibility(View.GONE);
			}
		}

		// Listeners go on the card's direct children, not on the card itself. They are cleared
		// when there is no Url, so a recycled holder does not open the previous item's link.
		if (StringUtil.isNotNullOrEmpty(newsItem.Url))
		{
			for (int i = 0; i < updateViewHolder.parentView.getChildCount(); i++)
			{
				updateViewHolder.parentView.getChildAt(i).setOnClickListener(v -> mParentActivity.replaceFragment(R.id.main_activity_container, BrowserFragment.newInstance(newsItem.Title, newsItem.Url, false)));
			}
		}
		else
		{
			for (int i = 0; i < updateViewHolder.parentView.getChildCount(); i++)
			{
				updateViewHolder.parentView.getChildAt(i).setOnClickListener(null);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View view;
		// viewType is ignored: every row for one adapter uses the same layout, chosen by
		// mNewsSource.
		if (mNewsSource == EventUpdatesFragment.Companion.getNOTIFICATIONS())
		{
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_event_notifs, viewGroup, false);
		}
		else if (mNewsSource == EventUpdatesFragment.Companion.getFACEBOOK() || mNewsSource == EventUpdatesFragment.Companion.getNEWS())
		{
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_event_news, viewGroup, false);
		}
		else
		{
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_event_twitter, viewGroup, false);
		}
		return new EventUpdateViewHolder(view, mNewsSource);
	}

	/**
	 * Only the fields for the holder's source are looked up. The others stay null.
	 */
	public class EventUpdateViewHolder extends RecyclerView.ViewHolder
	{
		protected final CardView parentView;
		// twitter stuff
		protected View twitterView;
		protected TextView authorName;
		protected TextView authorNickName;
		protected TextView tweetContent;
		protected TextView likesCount;
		protected TextView timeDate;
		protected ImageView authorProfileImage;
		protected AspectRatioImageView thumbnail;
		protected TextView headerText;
		protected TextView summaryText;
		protected AspectRatioImageView image;
		protected TextView dateText;
		protected TextView urlText;

		public EventUpdateViewHolder(View v, int newsSource)
		{
			super(v);

			parentView = (CardView) v;

			// Notification cards share the header, summary, date and image ids with news cards.
			if (newsSource == EventUpdatesFragment.Companion.getFACEBOOK() || newsSource == EventUpdatesFragment.Companion.getNEWS() || newsSource == EventUpdatesFragment.Companion.getNOTIFICATIONS())
			{
				// news stuff
				thumbnail = v.findViewById(R.id.card_event_image);
				headerText = v.findViewById(R.id.card_event_news_header_title);
				summaryText = v.findViewById(R.id.card_event_news_header_summary);
				dateText = v.findViewById(R.id.card_event_news_header_date);
			}
			else
			{
				// twitter stuff
				twitterView = v;
				image = v.findViewById(R.id.card_event_image);
				authorProfileImage = v.findViewById(R.id.card_event_twitter_author_profile_image);
				authorName = v.findViewById(R.id.card_event_twitter_author);
				authorNickName = v.findViewById(R.id.card_event_twitter_author_nickname);
				tweetContent = v.findViewById(R.id.card_event_twitter_content);
				timeDate = v.findViewById(R.id.card_event_twitter_time_date);
				likesCount = v.findViewById(R.id.card_event_twitter_retweets_favorites);
			}

			if (newsSource == EventUpdatesFragment.Companion.getNOTIFICATIONS())
			{
				// Notification cards also have a separately identified image and a url line.
				image = v.findViewById(R.id.image_view);
				urlText = v.findViewById(R.id.card_event_notifs_url);
			}
		}
	}
}
