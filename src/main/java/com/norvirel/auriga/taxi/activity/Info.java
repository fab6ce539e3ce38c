/*
 * Shows how to contact the organisation, using texts from the customization settings. onCreate
 * inflates the layout, looks up the buttons and caches the strings, then labels the phone and mail
 * buttons and attaches listeners. The phone button hands off to PhoneCaller. The mail button opens
 * an email to the configured address, and "tell a friend" opens one with no recipient. Done and
 * the action-bar back button both close the screen. Both email actions go through a chooser and
 * show a short toast when no app can handle the message.
 */
package com.norvirel.auriga.taxi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.norvirel.auriga.taxi.R;
import com.norvirel.auriga.taxi.utils.PhoneCaller;
import com.norvirel.auriga.util.customization.CustomizationSettings;
import com.norvirel.auriga.util.customization.Settings;

/*
 *
 * Displays user information about contacting this organisation
 *
 */
public class Info extends RoboTrackedActivity
{

    private Button bDone;
    private Button bPhone;
    private Button bMail;
    private Button bTellFriend;
    private Button bActionbarBack;

    private String infoAddress;
    private String infoSubject;
    private String infoBody;
    private String noEmailClients;
    private String emailClientPickerHeader;
    private String friendEmailSubject;
    private String friendEmailBody;

    private static final String EMAIL_MESSAGE_TYPE = "message/rfc822";

    /**
     * Must run after setContentView; before that, findViewById returns null and the later setText
     * and setOnClickListener calls would fail. It also caches the email texts read by the click
     * listeners.
     */
    protected void bindResourcesToFields()
    {
        bPhone = (Button) findViewById(R.id.bPhone);
        bMail = (Button) findViewById(R.id.bMail);
        bTellFriend = (Button) findViewById(R.id.bTellAFriend);
        bDone = (Button) findViewById(R.id.bDone);
        bActionbarBack = (Button) findViewById(R.id.bActionbarBack);

        final CustomizationSettings cs = Settings.getInstance().getSettings();
        infoAddress = cs.getInfoEmailAddress();
        infoSubject = cs.getInfoEmailSubject();
        infoBody = cs.getInfoEmailBody();
        noEmailClients = this.getResources().getString(R.string.noEmailClients);
        emailClientPickerHeader = this.getResources().getString(R.string.emailClientPickerHeader);
        friendEmailSubject = cs.getInfoFriendEmailSubject();
        friendEmailBody = cs.getInfoFriendEmailBody();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_info);
        bindResourcesToFields();

        // The phone number is used here only as the button label; the call itself is left to
        // PhoneCaller.
        final CustomizationSettings cs = Settings.getInstance().getSettings();
        bPhone.setText(cs.getInfoPhone());
        bMail.setText(cs.getInfoEmailAddress());

        setListeners();
    }

    private void setListeners()
    {
        bPhone.setOnClickListener(new OnClickListener()
        {
            public void onClick(final View v)
            {
                PhoneCaller.askIfMakeCallAndCallIfYes(Info.this);
            }
        });

        bMail.setOnClickListener(new OnClickListener()
        {
            public void onClick(final View v)
            {
                sendInfoEmail();
            }
        });

        bTellFriend.setOnClickListener(new OnClickListener()
        {
            public void onClick(final View v)
            {
                sendFriendEmail();
            }
        });

        bDone.setOnClickListener(new OnClickListener()
        {
            public void onClick(final View v)
            {
                Info.this.finish();
            }
        });

        // The action-bar back button behaves exactly like Done and finishes the activity.
        bActionbarBack.setOnClickListener(new OnClickListener()
        {
            public void onClick(final View v)
            {
                Info.this.finish();
            }
        });
    }

    private void sendInfoEmail()
    {
        final Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email-style messages.
        i.setType(EMAIL_MESSAGE_TYPE);
        // The configured address is the only recipient.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { infoAddress });
        i.putExtra(Intent.EXTRA_SUBJECT, infoSubject);
        i.putExtra(Intent.EXTRA_TEXT, infoBody);
        try {
            // createChooser shows a picker under the given header even when a default app is set.
            // It throws ActivityNotFoundException when no app matches, which is turned into a
            // toast.
            startActivity(Intent.createChooser(i, emailClientPickerHeader));
        } catch (final ActivityNotFoundException ex) {
            makeToastOnNoEmailClient();
        }
    }

    private void makeToastOnNoEmailClient() {
        // Uses the noEmailClients text cached in bindResourcesToFields.
        Toast.makeText(Info.this, noEmailClients, Toast.LENGTH_SHORT).show();
    }

    private void sendFriendEmail()
    {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(EMAIL_MESSAGE_TYPE);
        // An empty recipient array, so the user enters the friend's address in the email app.
        i.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        i.putExtra(Intent.EXTRA_SUBJECT, friendEmailSubject);
        i.putExtra(Intent.EXTRA_TEXT, friendEmailBody);
        try {
            startActivity(Intent.createChooser(i, emailClientPickerHeader));
        } catch (final ActivityNotFoundException ex) {
            makeToastOnNoEmailClient();
        }
    }

}
