/*
 * Learns one IR code through the LearnSession and selected device held by IRManager, and returns
 * the code as text to its caller. Each onResume requires the full version, then reads the session
 * and device again. If no device is selected, it starts IRSelectActivity with request code 1 once.
 * Learning is started by startLearning and reported back through onLearned, which stores the code
 * and enables testing and sharing. The code can then be sent to the device, shared as plain text,
 * or returned with returnLearnedCode.
 */
package com.dorronex.v3.frontend.views.infrared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.Utility.InfraredSupport;
import com.dorronex.v3.frontend.UpgradePrompt;
import com.dorronex.v3.frontend.infrared.IRDevice;
import com.dorronex.v3.frontend.infrared.IRManager;
import com.dorronex.v3.frontend.infrared.learning.LearnListener;
import com.dorronex.v3.frontend.infrared.learning.LearnSession;
import com.dorronex.v3.frontend.infrared.learning.LearnedCode;
import com.dorronex.v3.frontend.views.ViewsUtil;
import com.dorronex.v3.license.LicenseUtil;

/**
 * Learns an IR code from the selected device and returns it in the "ircode" extra.
 */

public class IRLearnActivity
        extends ActionBarActivity
        implements LearnListener {

    /**
     * Set when the selection activity returns, so a second resume without a device finishes
     * instead of opening the selection activity again.
     */
    boolean learnedOnce;
    Button learnButton;
    Button testButton;
    Button shareButton;
    TextView infoView;
    TextView nameView;
    TextView notSupportedView;

    LearnedCode learnedCode;
    LearnSession learnSession;
    IRDevice selectedDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewsUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_learn);
        ViewsUtil.initActionBar(this);
        ViewsUtil.enableHomeButton(this);

        learnedOnce = false;

        learnButton = (Button) findViewById(R.id.learnbtn);
        learnButton.setOnClickListener(new LearnClickListener(this));

        testButton = (Button) findViewById(R.id.testbtn);
        // Test and Share start disabled. Test is enabled once learning is started, and Share only
        // after onLearned delivers a code.
        testButton.setEnabled(false);
        testButton.setOnClickListener(new TestClickListener(this));

        notSupportedView = (TextView) findViewById(R.id.tw_irnotsupported);

        shareButton = (Button) findViewById(R.id.sharebtn);
        shareButton.setEnabled(false);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new ShareClickListener(this));

        infoView = (TextView) findViewById(R.id.infotv);
        nameView = (TextView) findViewById(R.id.nametv);

        // When there is no action bar, OK and Cancel buttons in the layout stand in for it.
        if (!InfraredSupport.hasActionBar()) {
            findViewById(R.id.buttonbar).setVisibility(View.VISIBLE);
            findViewById(R.id.ok).setOnClickListener(new OkClickListener(this));
            findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!LicenseUtil.isFullVersion(this)) {
            UpgradePrompt.showFullVersionRequired(this);
            finish();
        }

        // The session and device are read again on every resume, so a device picked in
        // IRSelectActivity is shown once this activity is back in front.
        learnSession = IRManager.getSession();
        selectedDevice = IRManager.getSelectedDevice();
        // A null session counts as supported here and falls through to the learning panel.
        if (learnSession != null && !learnSession.isSupported()) {
            notSupportedView.setVisibility(View.VISIBLE);
        }
        else {
            notSupportedView.setVisibility(View.GONE);
            findViewById(R.id.learn).setVisibility(View.VISIBLE);
            if (learnSession != null && selectedDevice != null) {
                infoView.setText(learnSession.getInfo());
                nameView.setText(selectedDevice.name);
            }
            else if (!learnedOnce) {
                Intent intent = new Intent(this, IRSelectActivity.class);
                startActivityForResult(intent, 1);
            }
            else finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            learnedOnce = true;
            if (resultCode != Activity.RESULT_OK) cancelLearn();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, including the ones this method ignores.
        return true;
    }

    /**
     * Returns the code's text form in the "ircode" extra, or RESULT_CANCELED when nothing has been
     * learned yet.
     */
    final void returnLearnedCode() {
        if (learnedCode != null) {
            String code = learnedCode.getCode().toText();
            Intent data = new Intent().putExtra("ircode", code);
            setResult(Activity.RESULT_OK, data);
        }
        else setResult(Activity.RESULT_CANCELED);
        finish();
    }

    final void cancelLearn() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    final void startLearning() {
        if (learnSession != null) {
            infoView.setText(R.string.ir_loading);
            // The session reports back to onLearned, because this activity is passed as the
            // listener.
            learnSession.learn(this);
            testButton.setEnabled(true);
        }
    }

    final void saveLearnedCode() {
        if ((learnSession != null) && (learnedCode != null)) {
            // Sends the learned code to the selected device's id through the session.
            learnSession.send(learnedCode, selectedDevice.id);
        }
    }

    final void shareLearnedCode () {
        if (learnSession != null && learnedCode != null) {
            // Opens a chooser with no title for a text/plain share whose subject is "IR" and whose
            // body is the code text.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, "IR").putExtra(Intent.EXTRA_TEXT, learnedCode.getCode().toText()), null));
        }
    }

    @Override
    public void onLearned(LearnedCode code, String message) {
        // A null message means success. Any other message is only displayed, and a code learned
        // earlier is kept.
        if (message == null) {
            infoView.setText(code.getCode().toText());
            testButton.setEnabled(true);
            shareButton.setEnabled(true);
            this.learnedCode = code;
        }
        else infoView.setText(message);

    }

}
