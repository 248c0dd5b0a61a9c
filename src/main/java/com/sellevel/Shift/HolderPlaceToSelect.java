/*
 * Binds one selectable office row. It shows the title-cased office name with the city or state
 * below it, or the city or state alone when there is no name. A checkbox reports its changes to an
 * OnOfficeClickedListener with the adapter position. Tapping the main layout toggles the checkbox,
 * and setChecked changes it under listenerDisabled so restored state is not reported.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevel.Shift.interfaces.OnOfficeClickedListener;

public class HolderPlaceToSelect extends RecyclerView.ViewHolder {

	public View holderView;

	private boolean checked;
	private boolean listenerDisabled;
	private Office office;
	private Context context;
	private OnOfficeClickedListener onOfficeClickedListener;

	private final TextView textViewName;
	private final TextView textViewPlace;
	private final View divider;
	private final CheckBox checkbox;
	private final RelativeLayout relativeLayoutMain;

	public HolderPlaceToSelect(View itemView) {
		super(itemView);
		holderView = itemView;
		textViewName = (TextView) itemView.findViewById(R.id.textview_name);
		textViewPlace = (TextView) itemView.findViewById(R.id.textview_place);
		divider = itemView.findViewById(R.id.divider);
		checkbox = (CheckBox) itemView.findViewById(R.id.checkbox_select);
		relativeLayoutMain = (RelativeLayout) itemView
				.findViewById(R.id.relativelayout_main);
		// The row tap only flips the checkbox; reporting happens in the checkbox's change listener
		// set in bindPlace.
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

	public void bindPlace(Context context, Office office,
			OnOfficeClickedListener onOfficeClickedListener) {
		this.onOfficeClickedListener = onOfficeClickedListener;
		this.context = context;
		this.office = office;

		relativeLayoutMain.setBackgroundColor(context.getResources().getColor(
				R.color.white));

		// office must not be null here, because unlike HolderOffice.bindPlace there is no
		// placeholder branch.
		String officeName = office.getOfficeName();
		try {
			officeName = toTitleCase(officeName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(officeName) || officeName.length() <= 0) {
			textViewPlace.setVisibility(View.GONE);
			textViewName.setText(office.getCityOrState());
		} else {
			textViewPlace.setVisibility(View.VISIBLE);
			textViewName.setText(officeName);
			textViewPlace.setText(office.getCityOrState());
		}
		divider.setVisibility(View.VISIBLE);
		// The listener is replaced on every bind so a recycled holder reports to the latest one.
		// The position is read when the box changes, not when the row is bound.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!HolderPlaceToSelect.this.listenerDisabled) {
					int selectedPosition = HolderPlaceToSelect.this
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
	}

	/**
	 * Uses the same word-by-word capitalization as HolderOffice.toTitleCase: "main  branch"
	 * becomes "Main Branch", and null stays null.
	 */
	public static String toTitleCase(String string) {
		String name = null;
		if (string != null) {
			String[] arr = string.split(" ");
			StringBuffer sb = new StringBuffer();
			if (arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].length() > 0) {
						sb.append(Character.toUpperCase(arr[i].charAt(0)))
								.append(arr[i].substring(1)).append(" ");
					}
				}
			}
			name = sb.toString().trim();
		}
		return name;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// CompoundButton calls its change listener inside setChecked when the state changes. The
		// flag must be raised before the call and lowered after it, or a restored state would be
		// reported as a user click.
		listenerDisabled = true;
		checkbox.setChecked(checked);
		listenerDisabled = false;
	}
}
