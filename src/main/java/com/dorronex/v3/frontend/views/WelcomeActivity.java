/*
 * Runs a first-start walkthrough as a ViewFlipper of pages (welcome, EULA, server connect,
 * full-version offer), removing the pages that do not apply before anything is shown. The listener
 * objects hold this activity and drive page changes, and updateButtons relabels Prev/Next for
 * whichever page is current. While the connect page is showing, a timeout task and a poll task are
 * queued on the handler, and ConnectionHelper searches for servers and reports each one to
 * onServerFound. finishWelcome writes the completion preferences, closes the walkthrough and opens
 * MainActivity.
 */
package com.dorronex.v3.frontend.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.Calsanex.Remote.R;
import com.Calsanex.Remote2.Preferences;
import com.Calsanex.Remote2.Utility.ConnectionHelper;
import com.Calsanex.Remote2.Utility.ServerFoundListener;
import com.Calsanex.Remote2.servers.ServerRegistry;
import com.dorronex.v3.backend.core.ServerInfo;
import com.dorronex.v3.license.LicenseUtil;

public class WelcomeActivity extends ActionBarActivity implements ServerFoundListener {

    ViewFlipper flipper;
    Button prevButton;
    Button nextButton;
    ConnectionHelper connectionHelper;
    Handler handler;

    final int startPage = 1;
    int currentPage = 0;

    View.OnClickListener nextListener = new NextClickListener(this);
    View.OnClickListener prevListener = new PrevClickListener(this);
    View.OnClickListener finishListener = new FinishClickListener(this);
    View.OnClickListener manualListener = new ManualClickListener(this);
    View.OnClickListener fullListener = new FullClickListener(this);

    /**
     * Both tasks are posted only from the connect page and are removed when another page shows or
     * a server is found.
     */
    Runnable connectDelayTask = new ConnectTimeoutTask(this);
    Runnable connectPollTask = new ConnectPollTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewsUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        i().n();

        // This activity is passed as the ServerFoundListener, so discoveries come back to
        // onServerFound; the helper is resumed and paused with the activity.
        connectionHelper = new ConnectionHelper(this, true, this);

        handler = new Handler();

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        nextButton = (Button) findViewById(R.id.next);
        prevButton = (Button) findViewById(R.id.prev);

        // An existing install reuses the welcome page but shows the update text.
        if (!Preferences.isNewInstall(this)) {
            TextView messageView = (TextView) findViewById(R.id.welcome);
            messageView.setText(R.string.welcome_update);
        }

        TextView ct = (TextView) findViewById(R.id.connect);
        ct.setMovementMethod(LinkMovementMethod.getInstance());
        ct = (TextView) findViewById(R.id.full);
        ct.setMovementMethod(LinkMovementMethod.getInstance());

        prevButton.setOnClickListener(prevListener);
        nextButton.setOnClickListener(nextListener);

        findViewById(R.id.next).setOnClickListener(nextListener);
        findViewById(R.id.manual).setOnClickListener(manualListener);
        findViewById(R.id.get_full).setOnClickListener(fullListener);

        // Once a page is removed, the flipper's child indexes shift, so later code identifies
        // pages by view id rather than by position.
        if (Preferences.getServers(this).size() > 0) {
            flipper.removeView(this.findViewById(R.id.page_connect));
        }

        if (!Preferences.shouldShowEula(this)) {
            flipper.removeView(this.findViewById(R.id.page_eula));
        }

        if (LicenseUtil.isFullVersion(this) || LicenseUtil.isUpgradeHidden(this)) {
            flipper.removeView(this.findViewById(R.id.page_full));
        }

        // This runs after the removals so the labels match the first page that remains.
        updateButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If at least one server is saved after returning from request code 1, the walkthrough
        // advances as if Next were tapped; the listener is given a null view.
        if (requestCode == 1 && Preferences.getServers(this).size() > 0) {
            nextListener.onClick(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        connectionHelper.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        connectionHelper.pause();
        super.onPause();
    }

    /**
     * Back steps through the pages by way of the Prev listener instead of closing the activity
     * directly.
     */
    @Override
    public void onBackPressed() {
        prevListener.onClick(null);
    }

    /**
     * The preferences are written before the activity finishes and MainActivity starts.
     */
    final void finishWelcome () {
        Preferences.markInstalled(this);
        Preferences.markEulaAccepted(this);
        Preferences.markWelcomeShown(this);
        finish();
        Intent back = new Intent(this, MainActivity.class);
        startActivity(back);
    }

    final void updateButtons () {
        int id = flipper.getCurrentView().getId();

        if (id == R.id.page_eula) {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.setText(R.string.button_decline);
            nextButton.setText(R.string.button_accept);
        }

        else if (id == R.id.page_welcome) {
            prevButton.setVisibility(View.GONE);
            nextButton.setText(R.string.welcome_button);
        }

        else if (id == R.id.page_connect) {
            prevButton.setVisibility(View.GONE);
            nextButton.setText(R.string.welcome_add_server_later);
            handler.postDelayed(connectDelayTask, 5000);
            handler.postDelayed(connectPollTask, 1000);
        }

        else {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.setText(R.string.button_prev);
            // The last remaining child gets the Finish label. For example, if page_full was
            // removed in onCreate, the page before it becomes the last one.
            if (id == flipper.getChildAt(flipper.getChildCount() - 1).getId())
                nextButton.setText(R.string.button_finish);
            else nextButton.setText(R.string.button_next);
        }

        // Leaving the connect page cancels both pending tasks, so neither fires on another page.
        if (id != R.id.page_connect) {
            handler.removeCallbacks(connectDelayTask);
            handler.removeCallbacks(connectPollTask);
        }
    }

    @Override
    public void onServerFound(ServerInfo info) {
        // Cancels the pending timeout and poll so they cannot act after a discovery.
        handler.removeCallbacks(connectPollTask);
        handler.removeCallbacks(connectDelayTask);

        // A found server is auto-added and the walkthrough advanced only while the registry is
        // empty, so later discoveries do not add more servers.
        if (ServerRegistry.getAll(this).size() == 0) {
            ServerRegistry.add(this, info, true);
            nextListener.onClick(null);
        }
    }


}
