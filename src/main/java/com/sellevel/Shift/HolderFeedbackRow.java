/*
 * Binds one feedback option row: an image and a label taken from resource ids, and a button that
 * reports the row's text resource id to an OnFeedbackItemClickedListener when tapped. The divider
 * is hidden only at position 0.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevel.Shift.interfaces.OnFeedbackItemClickedListener;
import com.sellevel.Shift.transports.FeedbackRow;

public class HolderFeedbackRow extends RecyclerView.ViewHolder {

	private OnFeedbackItemClickedListener onFeedbackItemClickedListener;
	private TextView textViewFeedbackName;
	private ImageView imageViewFeedbackPicture;
	private final LinearLayout linearLayoutButtonFeedback;
	private final View divider;

	public HolderFeedbackRow(View itemView) {
		super(itemView);
		textViewFeedbackName = (TextView) itemView
				.findViewById(R.id.textview_feedback_name);
		imageViewFeedbackPicture = (ImageView) itemView
				.findViewById(R.id.imageview_feedback_picture);
		linearLayoutButtonFeedback = (LinearLayout) itemView
				.findViewById(R.id.linearlayout_button_feedback);
		divider = itemView.findViewById(R.id.divider);
	}

	public void bindFeedback(Context context, final FeedbackRow feedbackRow,
			int position, final OnFeedbackItemClickedListener onFeedbackItemClickedListener) {
		this.onFeedbackItemClickedListener = onFeedbackItemClickedListener;
		imageViewFeedbackPicture.setImageResource(feedbackRow.getDrawableResource());
		textViewFeedbackName.setText(feedbackRow.getTextResource());
		// The click reports the label's resource id rather than the position, so the receiver
		// identifies the option by its text. The row and the listener are captured from this bind
		// as final parameters.
		linearLayoutButtonFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFeedbackItemClickedListener.onFeedbackItemClicked(feedbackRow.getTextResource());
			}
		});
		// position is the value the caller passes, and only 0 hides the divider.
		if (position == 0)
			divider.setVisibility(View.GONE);
		else
			divider.setVisibility(View.VISIBLE);
	}
}
