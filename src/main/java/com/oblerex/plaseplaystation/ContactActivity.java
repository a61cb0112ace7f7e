/*
 * Static screen: onCreate only inflates activity_contact, so everything it shows comes from that
 * layout.
 */
package com.oblerex.plaseplaystation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the café's address, phone and e-mail.
 */
public class ContactActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }
}
