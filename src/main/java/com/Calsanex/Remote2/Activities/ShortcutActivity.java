/*
 * Answers a launcher request for a shortcut: once the backend session supplies the remote list, it
 * shows a dialog of unlocked remotes and returns a result intent with a launch intent, name and
 * icon for the chosen one. The BackendConnection made in onCreate is bound in onResume and unbound
 * in onPause. onBackendAttached either ends the activity with a toast when there are no remotes or
 * opens the picker. showRemotePicker also fills iconCache, which makeShortcutIcon reads, so the
 * picker must run before an icon is built.
 */
package com.Calsanex.Remote2.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.Calsanex.Remote.R;
import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import com.dorronex.v3.backend.data.Remote;
import app.util.AppUtil;
import app.util.IconUtils;
import app.utils.IntentFactory;
import features.Features;

import java.util.ArrayList;
import java.util.Hashtable;

public class ShortcutActivity extends Activity implements BackendListener {

	/**
	 * Remote list taken from the attached session.
	 */
	private ArrayList remotes;
	private BackendConnection connection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connection = new BackendConnection(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		connection.bind(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		connection.unbind();
	}
	
	@Override
	public void onBackendAttached(RemoteSession backendClient) {
		remotes = backendClient.getRemotes();
		if(remotes == null ||  remotes.size() == 0) {
			AppUtil.showToast(this, R.string.action_no_remotes, true);
			finish();
		}
		else
			showRemotePicker();
	}

	@Override
	public void onBackendDetached(RemoteSession backendClient) {
	}
	
	/**
	 * Maps remote ID to the BitmapDrawable shown in the picker; it is rebuilt each time the picker
	 * opens.
	 */
	Hashtable iconCache;
	
	private void showRemotePicker() {
		
		ArrayList lr = new ArrayList();
		iconCache = new Hashtable();
		// Build remote picker
		for(Remote r : (ArrayList<Remote>)remotes) {
			// Locked remotes are skipped, so they appear neither in the dialog nor in the list
			// handed to ShortcutSelectListener.
			if(!Features.isRemoteUnlocked(this, r.ID))
				continue;
			lr.add(r);
			if(r.Icon != null) {
				
				iconCache.put(r.ID, IconUtils.decodeDrawable(this, r.Icon));
				
			} else {
				// Remotes without their own icon get the default drawable, so every listed remote
				// has a cache entry.
				iconCache.put(r.ID, (BitmapDrawable) getResources().getDrawable(R.drawable.default_remote_icon));
			}
		}
		
		
		RemoteIconAdapter picker = new RemoteIconAdapter(this, this, R.layout.item_shortcut, lr);
		new AlertDialog.Builder(this)
		.setTitle(R.string.choose_remote)
		.setAdapter(picker, new ShortcutSelectListener(this, lr))
		.show();
		
	}
	
	void createShortcut(Remote remote) {
		
		Intent x = new Intent();

		// NEW_TASK and CLEAR_TOP make the shortcut start a task for the remote screen and drop any
		// activities above an existing instance.
		Intent launchIntent = IntentFactory.remoteIntent(this, remote.ID);
	    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
		x.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		
		x.putExtra(Intent.EXTRA_SHORTCUT_NAME, remote.Name);

		Bitmap icon = makeShortcutIcon(remote);
		
		
		// Falls back to the plain shortcut_icon resource when makeShortcutIcon returns null.
		if(icon == null)
			x.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.shortcut_icon));
		else
			x.putExtra(Intent.EXTRA_SHORTCUT_ICON,icon);
		
		// The launcher receives the shortcut through RESULT_OK with these extras; finish hands it
		// back.
		setResult(RESULT_OK, x);
		finish();
	}

	/**
	 * Draws the remote's cached icon, with a blurred shadow, into the lower-left quarter of the
	 * shortcut_icon template, 3 px from the edges. For a 72x72 template the icon is scaled into
	 * Rect(3, 33, 39, 69). Returns null when the remote has no icon of its own or any step throws,
	 * such as a failed cast.
	 */
	private Bitmap makeShortcutIcon(Remote remote) {
		
		try {
				if(remote.Icon != null) {
					
					Bitmap template = ((BitmapDrawable)getResources().getDrawable(R.drawable.shortcut_icon)).getBitmap();
					Bitmap icon = ((BitmapDrawable)iconCache.get(remote.ID)).getBitmap();
					
					int  width = template.getWidth() / 2;
					int height = template.getHeight() / 2;
					
					Rect src = new Rect(0,0,icon.getWidth(), icon.getHeight());
					Rect dst = new Rect(3, template.getHeight() - height - 3, width + 3, template.getHeight() - 3);
					
					BlurMaskFilter blurFilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.OUTER);  
					Paint shadowPaint = new Paint();  
					shadowPaint.setMaskFilter(blurFilter);  

					int[] offsetXY = new int[2];  
					// extractAlpha with an OUTER blur yields only the glow around the icon's
					// shape, and offsetXY gets the offset of that bitmap from the icon's origin;
					// copy turns it into a mutable ARGB_8888 bitmap.
					Bitmap alpha = icon.extractAlpha(shadowPaint, offsetXY).copy(Bitmap.Config.ARGB_8888, true);
					
					Bitmap combo = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas();
					canvas.setBitmap(combo);
					
					canvas.drawBitmap(template, 0, 0, new Paint());
					// The shadow is placed at the icon's corner, shifted by the blur offset, and
					// drawn before the icon so that the icon covers it.
					canvas.drawBitmap(alpha, offsetXY[0] + 3, combo.getHeight() - height +offsetXY[1] - 3, new Paint());
					canvas.drawBitmap(icon, src, dst, new Paint());
					
					icon = combo;
					return icon;
				}
		} catch( Exception e) {
			
		}

		return null;
	}
	
}
