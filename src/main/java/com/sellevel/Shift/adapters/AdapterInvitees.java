/*
 * Lists contacts in a RecyclerView for the add-invitee screen and sends row taps back to
 * ActivityAddInvitee as adapter positions. The constructor keeps the caller's list as it is, while
 * setContactsList replaces it with a copy and redraws.
 */
package com.sellevel.Shift.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellevel.Shift.ActivityAddInvitee;
import com.sellevel.Shift.HolderContact;
import com.sellevel.Shift.R;
import com.sellevel.Shift.transports.Contact;

import java.util.ArrayList;

public class AdapterInvitees extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Contact> contactsList;
    private final ActivityAddInvitee activityAddInvitee;

    /**
     * contactsList must be non-null, because getItemCount and binding use it without a check.
     */
    public AdapterInvitees(ActivityAddInvitee activityAddInvitee, ArrayList<Contact> contactsList){
        this.activityAddInvitee = activityAddInvitee;
        this.contactsList = contactsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0 :
                viewHolder = new HolderContact(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_contact, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        boolean isLastItem = false;

        // The last row is marked so the holder can show it differently; for a one-item list
        // position 0 is also the last.
        if ((contactsList.size()-1) == position) {
            isLastItem = true;
        }

        ((HolderContact) holder).bindContact(contactsList.get(position), isLastItem);
        ((HolderContact) holder).holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the tap happens, not when the row was bound, so
                // the reported index follows later insertions or removals.
                activityAddInvitee.onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    /**
     * A null argument is ignored, leaving the current list shown. Otherwise the list is copied, so
     * later changes to the caller's list do not reach the adapter until this is called again.
     */
    public void setContactsList (ArrayList<Contact> contactsList) {
        if (contactsList != null) {
            this.contactsList = new ArrayList<>(contactsList);
            this.notifyDataSetChanged();
        }
    }
}
