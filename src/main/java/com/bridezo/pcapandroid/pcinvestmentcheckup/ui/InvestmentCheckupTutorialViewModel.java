/*
 * Acts as the data source for the one-step checkup intro tutorial it owns, where the skip flag
 * decides whether that step counts at all. The constructor builds the Tutorial with this object
 * and calls setShowDone(false) on it before storing it, which the other checkup tutorial view
 * models do not do.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui;

import androidx.lifecycle.ViewModel;

import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial;

public final class InvestmentCheckupTutorialViewModel extends ViewModel implements Tutorial.TutorialDataSource {
    private final Tutorial tutorial;
    private boolean shouldRun;
    private boolean skip;

    public final Tutorial getTutorial() {
        return this.tutorial;
    }

    public final boolean getShouldRun() {
        return this.shouldRun;
    }

    public final void setShouldRun(boolean shouldRun) {
        this.shouldRun = shouldRun;
    }

    public final boolean getSkip() {
        return this.skip;
    }

    public final void setSkip(boolean skip) {
        this.skip = skip;
    }

    public int getTutorialNumSteps(Tutorial tutorial) {
        // INTRO.ordinal() is 0, so this returns 1 when skip is false and 0 when skip is true,
        // reading the flag on every call.
        return InvestmentCheckupTutorialStep.INTRO.ordinal() + (!this.skip ? 1 : 0);
    }

    public String getTutorialComponent(Tutorial tutorial) {
        return "Investment Checkup";
    }

    public String getTutorialKey(Tutorial tutorial) {
        return "investmentcheckuptutorialsummary";
    }

    public InvestmentCheckupTutorialViewModel() {
        Tutorial tutorial = new Tutorial(this);
        tutorial.setShowDone(false);
        this.tutorial = tutorial;
    }

    public static enum InvestmentCheckupTutorialStep {
        INTRO;
    }
}
