/*
 * Lets the user pick invitees from the device's contacts that have an email address and hands the
 * picked list back to the starting screen. Once contact access is held, loadContacts reads all
 * such contacts into arrayListAllContacts. filterContacts then derives arrayListShownContacts from
 * the search text and gives it to the adapter. The adapter reports taps through onItemClicked,
 * which adds to arrayListPickedContacts and to the chip row. The picked list is seeded from the
 * intent or the saved state and survives recreation through onSaveInstanceState. It is returned
 * with RESULT_OK on every exit path.
 */
package com.sellevel.Shift;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sellevel.Shift.adapters.AdapterInvitees;
import com.sellevel.Shift.interfaces.OnContactRemovedListener;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.statics.Methods;
import com.sellevel.Shift.transports.Contact;
import com.sellevel.Shift.views.AutoAlignLayout;
import com.sellevel.Shift.views.ContactView;

import java.util.ArrayList;
import java.util.Locale;

import permissions.dispatcher.PermissionUtils;

import timber.log.Timber;

/**
 * Lists the device's contacts that have an email address, filtered by the search text. Picked
 * contacts show as chips after the search field and go back to the caller under "contact" when the
 * screen is left by Done, up or Back.
 */
public class ActivityAddInvitee extends AppCompatActivity {

    /**
     * Request code for the contacts permission prompt, checked again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private EditText editTextSearch;
    private AutoAlignLayout autoAlignLayoutInvitees;
    private AdapterInvitees adapterInvitees;
    /**
     * Starts empty, so a search typed before contacts load filters nothing and shows an empty
     * list.
     */
    private ArrayList<Contact> arrayListAllContacts = new ArrayList<>();
    /**
     * The rows the adapter shows now, so a tapped position can be turned back into a contact.
     */
    private ArrayList<Contact> arrayListShownContacts = new ArrayList<>();
    /**
     * Set in onCreate; after that it is never null.
     */
    private ArrayList<Contact> arrayListPickedContacts;

    /**
     * The list is copied, so the caller's list changes only through the returned result.
     */
    public static void startActivityForResult(AppCompatActivity activity, ArrayList<Contact> alreadyInvited) {
        Intent intent = new Intent(activity, ActivityAddInvitee.class);
        intent.putExtra("contact", alreadyInvited == null ? new ArrayList<Contact>() : new ArrayList<>(alreadyInvited));
        // The caller's onActivityResult sees request code 0, whatever it uses for other screens.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invitee);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Methods.showToolbarTitle(this, R.string.invitees_title);
        Methods.setUpButtonIcon(this);
        Methods.showUpButton(this, true);

        Button buttonDone = (Button) findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPickedContacts();
            }
        });

        // Saved state wins over the intent, so picks made before a rotation are not reset to the
        // caller's original list.
        if (savedInstanceState != null) {
            arrayListPickedContacts = (ArrayList<Contact>) savedInstanceState.getSerializable("picked_contacts");
        } else {
            arrayListPickedContacts = (ArrayList<Contact>) getIntent().getSerializableExtra("contact");
        }
        // Covers a start without the "contact" extra, for example one that bypasses
        // startActivityForResult.
        if (arrayListPickedContacts == null) {
            arrayListPickedContacts = new ArrayList<>();
        }

        autoAlignLayoutInvitees = (AutoAlignLayout) findViewById(R.id.autoalignlayout_invitees);
        // Rebuilds a chip for each restored or pre-invited contact, because the chips themselves
        // are not kept across recreation.
        for (Contact contact : arrayListPickedContacts) {
            addContactView(contact);
        }

        RecyclerView recyclerViewContacts = (RecyclerView) findViewById(R.id.recyclerview_contacts);
        recyclerViewContacts.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before the search watcher is attached, because filterContacts
        // calls adapterInvitees.setContactsList.
        adapterInvitees = new AdapterInvitees(this, arrayListShownContacts);
        recyclerViewContacts.setAdapter(adapterInvitees);

        editTextSearch = (EditText) findViewById(R.id.edittext_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the shown list from the full contact list, so deleting
                // characters brings rows back.
                filterContacts();
            }
        });

        // Without the permission the list stays empty until the prompt is answered with a grant.
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial loads nothing, and the screen stays usable for returning the contacts already
        // picked.
        if (requestCode == REQUEST_READ_CONTACTS && PermissionUtils.verifyPermissions(grantResults)) {
            loadContacts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenToDefaultTracker(this, Analytics.Screens.ADD_INVITEES);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("picked_contacts", arrayListPickedContacts);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnPickedContacts();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it returns the picked list with RESULT_OK and finishes, so
        // there is no cancel path.
        returnPickedContacts();
    }

    /**
     * Called by AdapterInvitees with the position in the list shown now.
     */
    public void onItemClicked(int position) {
        // Guards against a position that no longer fits the list, for example after the list was
        // refiltered.
        if (position < 0 || position >= arrayListShownContacts.size()) {
            return;
        }
        Contact contact = arrayListShownContacts.get(position);
        for (Contact picked : arrayListPickedContacts) {
            if (picked.getEmail().equalsIgnoreCase(contact.getEmail())) {
                Timber.d("contact already picked " + contact.getEmail());
                return;
            }
        }
        arrayListPickedContacts.add(contact);
        addContactView(contact);
    }

    private void addContactView(Contact contact) {
        // The chips follow the search field, which stays the first child.
        ContactView contactView = new ContactView(this, contact, new OnContactRemovedListener() {
            @Override
            public void onContactRemoved(Contact contactRemoved) {
                // Removes the first element that equals the removed contact, so the result sent
                // back no longer carries it.
                arrayListPickedContacts.remove(contactRemoved);
            }
        });
        autoAlignLayoutInvitees.addView(contactView);
    }

    /**
     * Reads every email row with its contact's name and photo id, sorted by name.
     */
    private void loadContacts() {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.Contacts.PHOTO_ID
        };
        ArrayList<Contact> contacts = new ArrayList<>();
        // The columns are read by position below (0 id, 1 name, 2 address, 3 photo id), so this
        // projection's order must not change. One contact with two addresses gives two rows.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection, null, null, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " COLLATE NOCASE ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String email = cursor.getString(2);
                    // A row without an address could not be invited, so it is dropped before it
                    // reaches any list.
                    if (email == null || email.isEmpty()) {
                        continue;
                    }
                    String name = cursor.getString(1);
                    // A contact without a name shows its address instead.
                    if (name == null || name.isEmpty()) {
                        name = email;
                    }
                    contacts.add(new Contact(cursor.getString(0), name, email, cursor.getString(3)));
                }
            } finally {
                cursor.close();
            }
        }
        Timber.d("contacts with email " + contacts.size());
        // The whole list is replaced, then refiltered, so text typed before the permission grant
        // applies at once.
        arrayListAllContacts = contacts;
        filterContacts();
    }

    /**
     * Shows the contacts whose name or email contains the search text, ignoring case.
     */
    private void filterContacts() {
        String text = editTextSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
        ArrayList<Contact> filtered = new ArrayList<>();
        for (Contact contact : arrayListAllContacts) {
            if (text.isEmpty()
                    || contact.getName().toLowerCase(Locale.getDefault()).contains(text)
                    || contact.getEmail().toLowerCase(Locale.getDefault()).contains(text)) {
                filtered.add(contact);
            }
        }
        // The same list object goes to the adapter and is used by onItemClicked, so tap positions
        // match the rows on screen.
        arrayListShownContacts = filtered;
        adapterInvitees.setContactsList(arrayListShownContacts);
    }

    private void returnPickedContacts() {
        Intent intent = new Intent();
        // The list sent back includes the pre-invited contacts that were not removed, so the
        // caller can replace its list with it.
        intent.putExtra("contact", arrayListPickedContacts);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
