/*
 * Builds a fixed list of follow-up actions for a feedback rating and shows them as rows in a
 * RecyclerView. The constructor picks the rows from the rating. Each bound row gets a listener
 * that switches on the row's string resource ID to open the store page, start an email, or share
 * through a Twitter or Facebook app. getShareIntent looks up an installed app that handles
 * plain-text sends whose package or activity name contains a given word, and the two share rows
 * are skipped quietly when none is found.
 */
package com.sellevel.Shift.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellevel.Shift.HolderFeedbackRow;
import com.sellevel.Shift.R;
import com.sellevel.Shift.interfaces.OnFeedbackItemClickedListener;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.transports.FeedbackRow;

import java.util.ArrayList;
import java.util.List;

public class AdapterFeedback extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rating values accepted by the constructor; each selects a different set of rows.
     */
    public static final int AWESOME = 0;
    public static final int COULD_BE_BETTER = 1;
    public static final int TERRIBLE = 2;

    private Activity activity;
    private ArrayList<FeedbackRow> feedbackRowsForAdapter;

    /**
     * AWESOME gives four rows (rate, email, Twitter, Facebook), COULD_BE_BETTER gives two (help
     * center, email) and TERRIBLE gives email only. Any other value leaves the list empty, so
     * getItemCount returns 0.
     */
    public AdapterFeedback(Activity activity, int feedbackType){
        this.activity = activity;
        ArrayList<FeedbackRow> feedbacksRows = new ArrayList<>();
        FeedbackRow feedbackRowRateUs = new FeedbackRow(R.drawable.rating_star, R.string.rate_us);
        FeedbackRow feedbackRowHelpCenter = new FeedbackRow(R.drawable.rating_question, R.string.help_center);
        FeedbackRow feedbackRowEmail = new FeedbackRow(R.drawable.rating_email, R.string.contact_the_team);
        FeedbackRow feedbackRowTwitter = new FeedbackRow(R.drawable.rating_twitter, R.string.spread_a_word_on_twitter);
        FeedbackRow feedbackRowFacebook = new FeedbackRow(R.drawable.rating_facebook, R.string.spread_a_word_on_facebook);

        switch (feedbackType) {
            case AWESOME :
                feedbacksRows.add(feedbackRowRateUs);
                feedbacksRows.add(feedbackRowEmail);
                feedbacksRows.add(feedbackRowTwitter);
                feedbacksRows.add(feedbackRowFacebook);
                break;

            case COULD_BE_BETTER :
                feedbacksRows.add(feedbackRowHelpCenter);
                feedbacksRows.add(feedbackRowEmail);
                break;

            case TERRIBLE :
                feedbacksRows.add(feedbackRowEmail);
                break;

            default :
                break;
        }

        feedbackRowsForAdapter = feedbacksRows;
        notifyDataSetChanged();
    }

    /**
     * Every row uses one layout, so the single view type 0 is the only case onCreateViewHolder has
     * to handle.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0 :
                viewHolder = new HolderFeedbackRow(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_feedback_row, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * A new click listener is attached on every bind, and it closes over the activity to launch
     * intents.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (feedbackRowsForAdapter != null && feedbackRowsForAdapter.size() > 0) {
            FeedbackRow feedbackRow = feedbackRowsForAdapter.get(position);
            if (holder instanceof HolderFeedbackRow) {
                ((HolderFeedbackRow)holder).bindFeedback(activity, feedbackRow, position, new OnFeedbackItemClickedListener() {
                    @Override
                    public void onFeedbackItemClicked(int textResource) {
                        // The switch key is the row's text resource, so the labels set in the
                        // constructor also act as the action IDs.
                        switch (textResource) {
                            case R.string.rate_us :
                                // The market scheme opens the app's own listing through the
                                // package name.
                                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY keeps the store activity out of the back stack, and
                                // MULTIPLE_TASK with NEW_DOCUMENT opens it in its own task.
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                try {
                                    activity.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                }
                                break;
                            case R.string.help_center :
                                Toast.makeText(activity, "helpcenter not implemented", Toast.LENGTH_LONG).show();
                                break;
                            case R.string.contact_the_team :
                                // ACTION_SENDTO with a mailto URI limits the choices to email
                                // apps, addressed to the string resource and with the subject
                                // prefilled.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                                        activity.getResources().getString(R.string.shifttapmatesdotcom), null));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Shift feedback");
                                activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                                break;
                            case R.string.spread_a_word_on_twitter :
                                List<Intent> targetedTwitterShareIntents = new ArrayList<Intent>();
                                // getShareIntent returns null when no installed sender matches
                                // "twitter", and the case then breaks out without starting
                                // anything or logging analytics.
                                Intent twitter = getShareIntent("twitter", "subject", "I love Shift.");
                                if(twitter != null){
                                    targetedTwitterShareIntents.add( twitter );
                                }
                                if (targetedTwitterShareIntents.isEmpty()) {
                                    break;
                                }
                                // The first intent becomes the chooser's main target and any left
                                // over go in as extra initial options; getShareIntent returns at
                                // most one, so that array is empty here.
                                Intent chooserTwitter = Intent.createChooser(targetedTwitterShareIntents.remove(0), activity.getResources().getString(R.string.share));
                                chooserTwitter.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedTwitterShareIntents.toArray(new Parcelable[]{}));
                                activity.startActivity(chooserTwitter);
                                // The social event is sent only after the chooser has been
                                // started.
                                Analytics.sendSocialToDefaultTracker(activity, Analytics.Social.TWITTER);
                                break;
                            case R.string.spread_a_word_on_facebook :
                                List<Intent> targetedFacebookShareIntents = new ArrayList<Intent>();
                                // Same flow as the Twitter row, matched on "facebook" and sharing
                                // a URL as the text.
                                Intent facebook = getShareIntent("facebook", "subject", "http://www.appmaker.example");
                                if(facebook != null){
                                    targetedFacebookShareIntents.add( facebook );
                                }
                                if (targetedFacebookShareIntents.isEmpty()) {
                                    break;
                                }
                                Intent chooserFacebook = Intent.createChooser(targetedFacebookShareIntents.remove(0), activity.getResources().getString(R.string.share));
                                chooserFacebook.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedFacebookShareIntents.toArray(new Parcelable[]{}));
                                activity.startActivity(chooserFacebook);
                                Analytics.sendSocialToDefaultTracker(activity, Analytics.Social.FACEBOOK);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns an ACTION_SEND text/plain intent pinned with setPackage to the first resolved
     * activity whose lowercased package or class name contains type, or null if nothing resolves
     * or nothing matches. Only the candidate names are lowercased, so type must already be
     * lowercase.
     */
    private Intent getShareIntent(String type, String subject, String text)
    {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // With flags 0, every activity that can take a plain-text send is listed, in the order the
        // package manager returns.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);

        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type) ) {
                    share.putExtra(Intent.EXTRA_SUBJECT,  subject);
                    share.putExtra(Intent.EXTRA_TEXT,     text);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    // The loop stops at the first match, so with several matching apps the
                    // earliest in resInfo wins.
                    break;
                }
            }
            if (!found)
                return null;
            return share;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (feedbackRowsForAdapter != null && feedbackRowsForAdapter.size() > 0) ? feedbackRowsForAdapter.size() : 0;
    }
}
