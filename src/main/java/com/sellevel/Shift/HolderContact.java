/*
 * Shows one contact's name and email, and picks which of two dividers to show so the last row of
 * the list can end with a different divider.
 */
package com.sellevel.Shift;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellevel.Shift.transports.Contact;

public class HolderContact extends RecyclerView.ViewHolder {

	public View holderView;
	private View dividerLast, dividerNormal;

	private TextView textViewContactName;
	private TextView textViewEmail;

	public HolderContact(View itemView) {
		super(itemView);
		holderView = itemView;
		textViewContactName = (TextView) itemView.findViewById(R.id.textview_contact_name);
		textViewEmail = (TextView) itemView.findViewById(R.id.textview_email);
		dividerNormal = itemView.findViewById(R.id.divider_normal);
		dividerLast = itemView.findViewById(R.id.divider_last);
	}

	public void bindContact(Contact contact, boolean last) {
		textViewContactName.setText(contact.getName());
		textViewEmail.setText(contact.getEmail());
		// Exactly one divider is visible: the last row uses dividerLast and every other row uses
		// dividerNormal.
		if (last) {
			dividerLast.setVisibility(View.VISIBLE);
			dividerNormal.setVisibility(View.GONE);
		} else {
			dividerLast.setVisibility(View.GONE);
			dividerNormal.setVisibility(View.VISIBLE);
		}
	}
}
