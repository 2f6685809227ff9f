/*
 * Runs a multi-page selection wizard built on a main ViewFlipper of pages, a step flipper with two
 * states, previous and next buttons and a message line. The flipper field is never assigned here,
 * so a subclass must set it, and it must also call loadAnimations and bindViews before any
 * navigation, because showNextStep and goBack use those fields directly. Each move forward or back
 * sets the matching slide animations, flips the page and then calls onPageChanged and
 * onStepChanged so the subclass can react. The select-all and deselect-all buttons skip the pages:
 * they rewrite the stored selected-remote IDs and finish the activity.
 */
package com.dorronex.v3.frontend.views.select;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.base.BaseFragment;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.util2.Prefs;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Remote;

import java.util.Iterator;
import java.util.List;

public abstract class SelectWizardBase extends BaseFragment {
    protected Context context;
    protected ViewFlipper flipper;
    private ViewFlipper stepFlipper;
    protected Animation backOutAnimation;
    protected Animation backInAnimation;
    protected Animation forwardInAnimation;
    protected Animation forwardOutAnimation;
    private TextView messageView;
    private Button previousButton;
    private Button nextButton;

    /**
     * Looks up id under view and casts it with clazz.cast, so a view of another type throws
     * ClassCastException and a missing view comes back as null.
     */
    protected static Object findTypedView(View view, int id, Class<?> clazz) {
        return clazz.cast(view.findViewById(id));
    }

    /**
     * Called on every click of the next button, which bindViews wires straight to this method, so
     * advancing a page (for example through showNextStep) is left to the subclass.
     */
    protected abstract void onNext();

    /**
     * This can be used to perform actions when the wizard
     * flips to a different page.
     *
     * @param lastSlide  The index we are coming from
     * @param nextSlide  The index we are going to
     */
    protected abstract void onPageChanged(int lastSlide, int nextSlide);

    /**
     * Use this method to perform actions after the wizard page
     * and custom step have changed.
     *
     * @param newStepIndex The index of the step we changed to.
     */
    protected abstract void onStepChanged(int newStepIndex);

    /**
     * Adds (select true) or removes (select false) the ID of every remote that is not hidden,
     * never adding an ID twice, then saves the list and closes the activity. Example: with stored
     * [a] and remotes a, b and a hidden c, select gives [a, b] and deselect gives []; a stored c
     * would stay in either case, since hidden remotes are never touched.
     */
    private void applySelection(boolean select) {
        List<String> list = Prefs.getSelectedRemotes(context);
        List<Remote> remotes = backend.getRemotes();
        // With no remote list, the stored selection is written back unchanged and the activity
        // still finishes.
        if (remotes != null) {
            Iterator<Remote> i = remotes.iterator();
            // Loop through the remote list
            while (i.hasNext()) {
                Remote r = i.next();
                // Make sure this is not a hidden remote
                if (r.Hidden == null || !r.Hidden) {
                    String id = r.ID;
                    if (select && !list.contains(id)) {
                        list.add(id);
                    }
                    if (!select && list.contains(id)) {
                        list.remove(id);
                    }
                }
            }
        }
        // Write the selected ones back to the preferences
        Prefs.setSelectedRemotes(context, list);
        activity.finish();
    }


    protected void hideMessage() {
        messageView.setVisibility(View.GONE);
    }

    /**
     * Must run before showNextStep or goBack, which pass these animations to the flipper.
     */
    protected void loadAnimations(Context context) {
        backOutAnimation = AnimationUtils.loadAnimation(context, R.anim.previous_out_animation);
        forwardInAnimation = AnimationUtils.loadAnimation(context, R.anim.forward_in_animation);
        backInAnimation = AnimationUtils.loadAnimation(context, R.anim.previous_in_animation);
        forwardOutAnimation = AnimationUtils.loadAnimation(context, R.anim.forward_out_animation);
    }

    /**
     * Binds the wizard's fixed controls; messageView, stepFlipper and both buttons stay null until
     * this runs, so showMessage, hideMessage and navigation all depend on it.
     */
    protected void bindViews(View view) {
        stepFlipper = (ViewFlipper) findTypedView(view, R.id.stepFlipper, ViewFlipper.class);

        // Setup the previous button and the action for it.
        previousButton = (Button) findTypedView(view, R.id.previousButton, Button.class);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        nextButton = (Button) findTypedView(view, R.id.nextButton, Button.class);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        messageView = (TextView) findTypedView(view, R.id.message, TextView.class);
    }

    /**
     * Optional extra wiring for layouts that have select-all and deselect-all buttons; each click
     * is tracked before the selection is applied.
     */
    protected void bindSelectButtons(View view) {
        Button selectAllButton = (Button) findTypedView(view, R.id.selectAllButton, Button.class);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(context, AnalyticsEvent.SELECT_SELECT_ALL);
                applySelection(true);
            }
        });

        Button deselectAllButton = (Button) findTypedView(view, R.id.deSelectAllButton, Button.class);
        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(context, AnalyticsEvent.SELECT_DESELECT_ALL);
                applySelection(false);
            }
        });
    }


    /**
     * Slides forward one page and switches the step flipper to its second child. The next button
     * is made visible only when the new page is the last child; for example, with three pages,
     * moving from page 1 to page 2 shows it.
     */
    protected void showNextStep() {
        flipper.setInAnimation(forwardInAnimation);
        flipper.setOutAnimation(forwardOutAnimation);
        int lastSlide = flipper.getDisplayedChild();
        flipper.showNext();
        onPageChanged(lastSlide, flipper.getDisplayedChild());
        stepFlipper.setDisplayedChild(1);
        final int flipperChild = flipper.getDisplayedChild();
        if (flipperChild == (flipper.getChildCount() - 1)) {
            nextButton.setVisibility(View.VISIBLE);
        }
        onStepChanged(flipperChild);
    }

    /**
     * Returns false on the first page so the caller can fall back to default handling. Otherwise
     * it steps back one page, returns the step flipper to its first child only when it lands on
     * page 0, and hides the next button on every backward move.
     */
    public boolean goBack() {
        // Setup animations.
        flipper.setInAnimation(backInAnimation);
        flipper.setOutAnimation(backOutAnimation);
        // If we are at the first tab, don't go back.
        if (flipper.getDisplayedChild() == 0) {
            // A false result lets onOptionsItemSelected pass the home press on to the superclass.
            return false;
        }
        final int lastSlide = flipper.getDisplayedChild();
        // Only go back if we have enough children.
        if (flipper.getDisplayedChild() > 0) {
            flipper.showPrevious();
            onPageChanged(lastSlide, flipper.getDisplayedChild());
        }
        // Update our custom step flipper.
        final int flipperChild = flipper.getDisplayedChild();
        if (flipperChild == 0) {
            stepFlipper.setDisplayedChild(0);
        }
        nextButton.setVisibility(View.INVISIBLE);
        onStepChanged(flipperChild);

        return true;
    }

    /**
     * Both title setters do nothing while the fragment has no activity.
     */
    protected void setTitleRes(int res) {
        if (activity != null) {
            activity.setTitle(res);
        }
    }

    protected void setTitleText(CharSequence title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    protected void showMessage(int resource) {
        messageView.setText(resource);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (goBack()) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records a SELECT analytics event on each resume, before the superclass runs.
     */
    @Override
    public void onResume() {
        // Analytics tracking
        Analytics.track(activity, AnalyticsEvent.SELECT);
        super.onResume();
    }
}
