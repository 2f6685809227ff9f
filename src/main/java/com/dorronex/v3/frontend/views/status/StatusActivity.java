package com.dorronex.v3.frontend.views.status;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts {@link StatusFragment}, the status (diagnostics) list.
 */
public class StatusActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatusFragment()).commit();
	}
}
