/*
 * Binds one calendar row in a settings list: the calendar name, its account name and a colored
 * dot, plus a checkbox whose changes are reported to an OnOfficeClickedListener with the row's
 * adapter position. Tapping anywhere on the main layout toggles the checkbox, which reports
 * through the same path. The adapter restores state through setChecked, which raises
 * listenerDisabled around the programmatic change so that change is not reported. bindCalendar
 * also sets the header, divider and spacer visibility from whether the row is the first of its
 * account.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevel.Shift.interfaces.OnOfficeClickedListener;
import com.sellevel.Shift.transports.MyCalendar;

public class HolderCalendarInSettings extends RecyclerView.ViewHolder {

	public View holderView;

	private boolean checked;
	private boolean listenerDisabled;
	private MyCalendar calendar;
	private Context context;
	private OnOfficeClickedListener onOfficeClickedListener;

	private final LinearLayout linearLayoutHeader;
	private final ImageView imageViewCalendarDot;
	private final TextView textViewCalendarName;
	private final TextView textViewCalendarLink;
	private final View shadowSpacer;
	private final View spacer;
	private final View divider;
	private final CheckBox checkbox;
	private final RelativeLayout relativeLayoutMain;

	public HolderCalendarInSettings(View itemView) {
		super(itemView);
		holderView = itemView;
		linearLayoutHeader = (LinearLayout) itemView
				.findViewById(R.id.linearlayout_header);
		imageViewCalendarDot = (ImageView) itemView
				.findViewById(R.id.imageview_calendar_dot);
		textViewCalendarName = (TextView) itemView
				.findViewById(R.id.textview_calendar_name);
		textViewCalendarLink = (TextView) itemView
				.findViewById(R.id.textview_calendar_link);
		shadowSpacer = itemView.findViewById(R.id.shadow_spacer);
		spacer = itemView.findViewById(R.id.spacer);
		divider = itemView.findViewById(R.id.divider);
		checkbox = (CheckBox) itemView.findViewById(R.id.checkbox_select);
		relativeLayoutMain = (RelativeLayout) itemView
				.findViewById(R.id.relativelayout_main);
		// The tap only flips the checkbox, so reporting happens in one place: the change listener
		// installed in bindCalendar.
		relativeLayoutMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkbox.isChecked())
					checkbox.setChecked(false);
				else
					checkbox.setChecked(true);
			}
		});
	}

	public void bindCalendar(Context context, MyCalendar calendar,
			boolean firstInAccount, boolean shadowSpacerVisible,
			OnOfficeClickedListener onOfficeClickedListener) {
		// The pixels of 1dp; the spacer is 10dp tall on the first adapter row and 3dp
		// elsewhere.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, context.getResources().getDisplayMetrics());
		// The spacer height is changed in place on its existing LayoutParams. If the holder has no
		// adapter position yet, getAdapterPosition returns NO_POSITION (-1), which takes the 3dp
		// branch.
		if (getAdapterPosition() == 0) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spacer
					.getLayoutParams();
			layoutParams.height = dp * 10;
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spacer
					.getLayoutParams();
			layoutParams.height = dp * 3;
		}
		this.onOfficeClickedListener = onOfficeClickedListener;
		this.context = context;
		this.calendar = calendar;
		relativeLayoutMain.setBackgroundColor(context.getResources().getColor(
				R.color.white));

		// calendar name
		String name = calendar.getCalendarName();
		// A null or empty name blanks both texts and tints the dot gray instead of using the
		// calendar's color.
		if (TextUtils.isEmpty(name) || name.length() <= 0) {
			textViewCalendarName.setText("");
			textViewCalendarLink.setText("");
			imageViewCalendarDot.setColorFilter(context.getResources().getColor(
					R.color.gray_text), PorterDuff.Mode.SRC_ATOP);
		} else {
			textViewCalendarName.setText(name);
			textViewCalendarLink.setText(calendar.getCalendarAccountName());
			imageViewCalendarDot.setColorFilter(
					calendar.getCalendarColor(),
					PorterDuff.Mode.SRC_ATOP);
		}
		divider.setVisibility(View.VISIBLE);
		// A new listener is installed on every bind, replacing the one from the row this holder
		// showed before. The position is read when the box changes, not when the row is bound.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reporting is skipped while setChecked is changing the box programmatically.
				if (!HolderCalendarInSettings.this.listenerDisabled) {
					int selectedPosition = HolderCalendarInSettings.this
							.getAdapterPosition();
					if (isChecked)
						onOfficeClickedListener.onItemClicked(selectedPosition,
								true);
					else
						onOfficeClickedListener.onItemClicked(selectedPosition,
								false);
				}
			}
		});

		if (firstInAccount)
			linearLayoutHeader.setVisibility(View.VISIBLE);
		else
			linearLayoutHeader.setVisibility(View.GONE);

		// The first row of an account shows the spacer and no divider, and later rows show a
		// divider and no spacer. This overrides the divider visibility set above.
		if (firstInAccount) {
			divider.setVisibility(View.GONE);
			spacer.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.VISIBLE);
			spacer.setVisibility(View.GONE);
		}
		if (shadowSpacerVisible)
			shadowSpacer.setVisibility(View.VISIBLE);
		else
			shadowSpacer.setVisibility(View.GONE);

	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// CompoundButton calls its change listener synchronously inside setChecked when the state
		// changes. The flag must therefore be raised before the call and lowered after it, or
		// restoring state would be reported as a click.
		listenerDisabled = true;
		checkbox.setChecked(checked);
		listenerDisabled = false;
	}
}
