/*
 * Writes a URI, typed or picked by the user, to an NFC tag as a single URI record. The NFC button,
 * when the backend is connected and NFC is on, turns on foreground dispatch and shows a waiting
 * dialog; the next discovered tag arrives through onNewIntent, which writes only while
 * foregroundEnabled is true. writeTag writes to an NDEF tag directly or formats an NDEF-formatable
 * one, and then cancels the dialog, whose cancel listener turns dispatch off. The browse button
 * fills the URI field from the wizard's result.
 */
package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Calsanex.Remote.R;
import com.dorronex.v3.frontend.editor2.Editor2URIWizardActivity;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.session.BackendService;
import app.util.AppUtil;
import theme.ActivityTheme;

import java.io.IOException;

public class ShareNfcActivity extends Activity {
	
	public final int version = 1;
	
	NfcAdapter nfcAdapter;
	PendingIntent pendingIntent;
	IntentFilter[] intentFilters;
	
	EditText uriField;
	AlertDialog dialog;
	
	/**
	 * True only between enableForegroundDispatch and disableForegroundDispatch; onNewIntent
	 * ignores tags seen outside that window.
	 */
	boolean foregroundEnabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityTheme.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_nfc);

		ActivityTheme.applyDecor(this);

		uriField = (EditText) findViewById(R.id.uriText);

		findViewById(R.id.browseButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent pick = new Intent(ShareNfcActivity.this, Editor2URIWizardActivity.class);
				pick.addCategory(Intent.CATEGORY_LAUNCHER);

				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(pick, 1);
			}
		});
		
		findViewById(R.id.nfcButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				shareViaNfc();
			}
		});
		
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}			
		});

		// Both the Cancel button and any cancel of the dialog, including the one writeTag makes,
		// turn foreground dispatch off.
		dialog = new AlertDialog.Builder(this).setTitle(R.string.nfc_waiting_for_tag).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				disableForegroundDispatch();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				disableForegroundDispatch();
			}
		}).create();

		// Null on devices without NFC; onResume and shareViaNfc both check for that before use.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		// Sends discovered tags back to this activity; SINGLE_TOP makes an instance already on top
		// receive them in onNewIntent, and FLAG_MUTABLE lets the system add the tag extras.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		intentFilters = new IntentFilter[] { ndef, };
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (!BackendService.getInstance(this).isConnected()) {
			AppUtil.showToast(this, R.string.not_connected, true);
			
			finish();
		}
		
		if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
			Toast.makeText(this, "NFC is unavailable or disabled.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (foregroundEnabled && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			// The tag object comes from the EXTRA_TAG extra of the dispatched intent.
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			writeTag(buildNdefMessage(), tag);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
			// The wizard returns its URI in the uri extra; a cancelled pick leaves the field
			// unchanged.
			String URI = intent.getStringExtra("uri");
			
			uriField.setText(URI);
		}
	}
	
	final void shareViaNfc() {
		if (!BackendService.getInstance(this).isConnected()) {
			AppUtil.showToast(this, R.string.not_connected, true);
		} else if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
			Toast.makeText(this, getString(R.string.nfc_unavailable), Toast.LENGTH_LONG).show();
		} else {
			enableForegroundDispatch();

			dialog.show();
			
			Analytics.trackEvent(this, AnalyticsEvent.SHARE_NFC);
		}
	}
	
	private NdefMessage buildNdefMessage() {
		String uri = uriField.getText().toString();

		// URI record with identifier code 0: the full URI follows without abbreviation
		byte[] uriBytes = uri.getBytes();
		byte prefixByte = (byte)0;
		
		byte[] payloadN = new byte[1 + uriBytes.length];
		payloadN[0] = prefixByte;
		System.arraycopy(uriBytes, 0, payloadN, 1, uriBytes.length);
		
		// Well-known type with the URI record type and an empty id; the message holds only this
		// one record.
		NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payloadN);
		return new NdefMessage(new NdefRecord[] { record });
	}
	
	private boolean writeTag(NdefMessage message, Tag tag) {
		// Size of the whole encoded message, record headers included, checked against the tag's
		// capacity below.
		int size = message.toByteArray().length;
		Ndef ndef = null;

		try {
			ndef = Ndef.get(tag);
			
			// Ndef.get returns null when the tag is not NDEF-formatted, in which case the
			// formatable path below is tried instead.
			if (ndef != null) {
				ndef.connect();

				if (!ndef.isWritable()) {
					showToast("Tag is read-only.");
					return false;
				}

				if (ndef.getMaxSize() < size) {
					showToast("Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + size + " bytes.");
					return false;
				}

				ndef.writeNdefMessage(message);
				showToast(getString(R.string.nfc_tag_written));

				return true;
			}
			
			NdefFormatable format = NdefFormatable.get(tag);
			if (format != null) {
				try {
					format.connect();
					// Formatting writes the message as part of the format, so no separate write
					// follows.
					format.format(message);

					showToast(getString(R.string.nfc_tag_written));

					return true;
				} catch (IOException e) {
					showToast("Failed to format tag.");

					return false;
				} finally {
					try {
						format.close();
					} catch (IOException e) {
					}
				}
			} else {
				showToast("Tag doesn't support NDEF.");

				return false;
			}
		} catch (Exception e) {
			showToast("Failed to write tag");

			return false;
		} finally {
			// The waiting dialog closes after every attempt, whether it succeeded, failed or
			// threw; cancelling it also stops foreground dispatch, so no later tag is written.
			dialog.cancel();

			if (ndef != null) {
				try {
					ndef.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private void enableForegroundDispatch() {
		foregroundEnabled = true;
		
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		intentFilters = new IntentFilter[] { ndef, };
		
		// With null tech lists, the filter alone decides which tag intents reach this activity.
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}
	
	final void disableForegroundDispatch() {
		foregroundEnabled = false;

		nfcAdapter.disableForegroundDispatch(this);
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
