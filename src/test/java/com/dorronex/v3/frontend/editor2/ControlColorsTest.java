package com.dorronex.v3.frontend.editor2;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Control;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import serialization.BinarySerializer;

@RunWith(RobolectricTestRunner.class)
public class ControlColorsTest
{
	@Test
	public void aLabelsColourDialogFillsEachRowsOwnSpinner() throws Exception
	{
		Purchases.setTestEntitlement("full", true);
		Control label = new Control();
		label.Type = (byte) 4;
		label.Text = "Lamp";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Editor2ConfigActivity.class)
				.putExtra("control", BinarySerializer.toBytes(label));
		Activity editor = Robolectric.buildActivity(Editor2ConfigActivity.class, intent).setup().get();

		editor.findViewById(R.id.editor2_dark_edit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(((Spinner) dialog.findViewById(R.id.colors_color_spinner)).getAdapter());
		assertNotNull(((Spinner) dialog.findViewById(R.id.colors_extra_spinner)).getAdapter());
	}
}
