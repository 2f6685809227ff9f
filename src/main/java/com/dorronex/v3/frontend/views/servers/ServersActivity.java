package com.dorronex.v3.frontend.views.servers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts {@link ServersFragment}, the saved-servers list.
 */
public class ServersActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServersFragment()).commit();
	}
}
