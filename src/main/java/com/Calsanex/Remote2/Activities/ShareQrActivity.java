/*
 * Shows a QR code image for a URI that the user types or picks. The text is URL-encoded and
 * appended to a fixed base address; generateQr fetches that address on a new thread and passes the
 * decoded bitmap to the main thread through handler. An image is requested when the screen opens,
 * on the generate button and after the pick wizard returns a URI. onResume closes the screen when
 * the backend is not connected.
 */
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

import com.Calsanex.Remote.R;
import com.dorronex.v3.frontend.editor2.Editor2URIWizardActivity;

import app.session.BackendService;
import app.util.AppUtil;
import theme.ActivityTheme;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ShareQrActivity extends Activity {

	public final int version = 1;
	public final String qrBaseUrl = "https://qr.kaywa.com/?s=10&d=";
	
	EditText textField;
	ImageView qrImage;
	/**
	 * Created in onCreate on the main thread, so Runnables posted from the download thread run
	 * where the ImageView may be updated.
	 */
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityTheme.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_qr);

		ActivityTheme.applyDecor(this);
		
		handler = new Handler();
 
		textField = (EditText) findViewById(R.id.uriText);
		qrImage = (ImageView) findViewById(R.id.qrImage);
		
		// The first request uses whatever the field holds right after the layout is inflated,
		// which may be empty.
		generateQr(buildShareUrl());

		findViewById(R.id.generateButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateQr(buildShareUrl());
			}
		});
		
		findViewById(R.id.pickButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(ShareQrActivity.this, Editor2URIWizardActivity.class);
				pick.addCategory(Intent.CATEGORY_LAUNCHER);

				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(pick, 1);
			}
		});

		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.share(ShareQrActivity.this);
			}
		});
		
		findViewById(R.id.nfcButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startActivity(new Intent(ShareQrActivity.this, ShareNfcActivity.class));
			}
		});
		
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (!BackendService.getInstance(this).isConnected()) {
			AppUtil.showToast(this, R.string.not_connected, true);
			
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
			String URI = intent.getStringExtra("uri");
			
			textField.setText(URI);
			generateQr(buildShareUrl());
		}
	}
	
	final String buildShareUrl() {
		String uri = textField.getText().toString();
		uri = URLEncoder.encode(uri);
		
		return qrBaseUrl + uri;
	}

	private void setQrBitmap(final Bitmap bitmap) {
		qrImage.setImageBitmap(bitmap);
	}
	 
	private void generateQr(final String shareUrl) {
		// Each call starts its own thread; when requests overlap, whichever finishes last sets the
		// image.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(shareUrl);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					try {
						con.setRequestMethod("GET");

						// Only a 200 response is decoded; any other status leaves the current
						// image in place.
						if (con.getResponseCode() == 200) {
							InputStream in = con.getInputStream();
							final Bitmap bitmap;
							try {
								// decodeStream returns null for data it cannot decode, and that
								// null is what gets posted to the image view.
								bitmap = BitmapFactory.decodeStream(in);
							} finally {
								in.close();
							}

							handler.post(new Runnable() {
								public void run() {
									setQrBitmap(bitmap);
								}
							});
						}
					} finally {
						// Runs whether or not the body was read, releasing the connection.
						con.disconnect();
					}
				} catch (Exception e) {
					// keep the current image when the code cannot be loaded
				}
			}
		}).start();
	}
}
