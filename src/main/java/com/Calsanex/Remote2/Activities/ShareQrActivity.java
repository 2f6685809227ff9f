package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.Calsanex.Remote2.IdRes;
import com.Calsanex.Remote2.LayoutIds;
import com.Calsanex.Remote2.analytics.Analytics;
import com.Calsanex.Remote2.actions.ActionHelper;
import com.Calsanex.Remote2.connection.ConnectionHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shows a QR image for the text field, fetched from qrBaseUrl, and links to the other share
 * screens.
 */
public class ShareQrActivity extends Activity {

	public final int version = 1;
	/**
	 * The encoded text is appended after d=.
	 */
	public final String qrBaseUrl = "https://qr.kaywa.com/?s=10&d=";
	
	EditText textField;
	ImageView qrImage;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.beforeCreate(this);
		super.onCreate(savedInstanceState);
		
		Analytics.start(this);
		
		setContentView(LayoutIds.shareQr);

		ActivityHelper.afterContentView(this);
		
		// Created on the main thread, so runnables posted from the download thread run there.
		handler = new Handler();
 
		textField = (EditText) findViewById(IdRes.uriText);
		qrImage = (ImageView) findViewById(IdRes.qrImage);
		
		// The first image is requested from the field's initial content.
		generateQr(buildShareUrl());

		findViewById(IdRes.generateButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateQr(buildShareUrl());
			}
		});
		
		findViewById(IdRes.pickButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(ShareQrActivity.this, PickActivity.class);
				pick.addCategory(Intent.CATEGORY_LAUNCHER);

				startActivityForResult(pick, 1);
			}
		});

		findViewById(IdRes.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShareQrActivity.this, ShareActivity.class));
			}
		});
		
		findViewById(IdRes.nfcButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startActivity(new Intent(ShareQrActivity.this, ShareNfcActivity.class));
			}
		});
		
		findViewById(IdRes.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (!ConnectionHelper.isConnected(this)) {
			ActionHelper.showNotConnected(this);
			
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
			String URI = intent.getStringExtra("URI");
			
			textField.setText(URI);
			generateQr(buildShareUrl());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Analytics.stop();
	}

	final String buildShareUrl() {
		String uri = textField.getText().toString();
		// Encoding stops spaces and & from breaking the query: "a b&c" becomes "a+b%26c". This
		// overload uses the platform default charset.
		uri = URLEncoder.encode(uri);
		
		return qrBaseUrl + uri;
	}

	private void setQrBitmap(final Bitmap bitmap) {
		qrImage.setImageBitmap(bitmap);
	}
	 
	private void generateQr(final String shareUrl) {
		// Network access runs off the main thread. Each call starts its own thread, so when
		// requests overlap, the last one to finish sets the image.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(shareUrl);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");

					// Any other status leaves the current image in place.
					if (con.getResponseCode() == 200) {
						InputStream in = con.getInputStream();
						// decodeStream returns null for data it cannot decode, and setting that
						// null clears the image.
						final Bitmap bitmap = BitmapFactory.decodeStream(in);

						// The ImageView has to be updated on the main thread.
						handler.post(new Runnable() {
							public void run() {
								setQrBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// keep the current image when the code cannot be loaded
				}
			}
		}).start();
	}
}
