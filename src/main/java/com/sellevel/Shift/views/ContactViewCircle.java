/*
 * Shows one chosen contact as a round chip: the contact's photo cropped to a circle when the
 * contacts provider returns one, otherwise a gray circle with the name's initials. Tapping the
 * chip turns off further taps, hides it and starts a pop-out animation. After a delay posted on a
 * Handler, it reports the contact to the removal listener and detaches the view from its parent.
 * Only the three-argument constructor supplies a contact and a listener; the layout constructors
 * give a chip with the layout's defaults that is still removed when tapped.
 */
package com.sellevel.Shift.views;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevel.Shift.R;
import com.sellevel.Shift.interfaces.OnContactRemovedListener;
import com.sellevel.Shift.transports.Contact;

import java.io.IOException;

public class ContactViewCircle extends RelativeLayout {

    public ContactViewCircle(Context context) {
        super(context);
        initializeView(context);
    }

    public ContactViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public ContactViewCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    public ContactViewCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context);
    }

    /**
     * Both fields are assigned before initializeView, which reads the contact to fill in the photo
     * or initials and the listener when the chip is tapped.
     */
    public ContactViewCircle(Context context, Contact contact, OnContactRemovedListener onContactRemovedListener) {
        super(context);
        this.contact = contact;
        this.onContactRemovedListener = onContactRemovedListener;
        initializeView(context);
    }

    private void initializeView(final Context context) {
        inflate(context, R.layout.contact_view_circle, this);
        final FrameLayout frameContact = (FrameLayout) findViewById(R.id.frame_contact);
        final TextView textViewInitials = (TextView) findViewById(R.id.textview_initials);
        frameContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation popOut = AnimationUtils.loadAnimation(context, R.anim.pop_out);
                // One removal only: a second tap while the animation plays does nothing.
                frameContact.setOnClickListener(null);
                frameContact.setVisibility(INVISIBLE);
                // remove the view once the pop-out animation has had time to play
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener hears of the removal before the view is detached; with no
                        // listener the view is still removed, without any notice.
                        if (onContactRemovedListener != null)
                            onContactRemovedListener.onContactRemoved(contact);
                        ((ViewGroup) getParent()).removeView(ContactViewCircle.this);
                    }
                }, 820);
                frameContact.startAnimation(popOut);
            }
        });
        // A view built by a standard constructor has no contact and keeps the layout's defaults.
        if (contact == null) {
            return;
        }
        ImageView imageViewContact = (ImageView) findViewById(R.id.imageview_contact);
        // The photo is looked up only when the photo id is non-empty. The URI is built from the
        // contact id, which must parse as a long or a NumberFormatException is thrown. With no
        // photo id, the initials show.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(contact.getPhotoId())) {
            Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getId()));
            Uri photoFileUri = Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            try {
                // An IOException from the resolver is printed and leaves bitmap null, so the chip
                // falls back to the initials.
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photoFileUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            if (bitmap != null) {
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                imageViewContact.setImageDrawable(roundedBitmapDrawable);
                // The initials are hidden so that only the round photo shows.
                textViewInitials.setVisibility(GONE);
            } else {
                imageViewContact.setImageDrawable(getResources().getDrawable(R.drawable.circle_drawable_gray));
                textViewInitials.setVisibility(VISIBLE);
                // Splitting on single spaces leaves empty pieces where spaces are doubled, and the
                // loop skips them; for example "mary  ann lee" splits into "mary", "", "ann",
                // "lee" and gives the initials "MAL".
                String[] names = contact.getName().split(" ");
                String initials = "";
                for (int s = 0; s < names.length; s++) {
                    if (names[s].isEmpty())
                        continue;
                    initials += names[s].substring(0, 1).toUpperCase();
                }
                textViewInitials.setText(initials);
            }
    }

    private OnContactRemovedListener onContactRemovedListener = null;
    private Contact contact = null;
}
