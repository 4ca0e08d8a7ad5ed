/*
 * Acts as the data source for the costs tutorial it owns, reporting a fixed component and key and
 * a step count that depends on the availability flag. The Tutorial is created in the constructor
 * with this object. The flag is read on every step count call, so setAvailable takes effect on the
 * next call. shouldRun is only stored and returned.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui;

import androidx.lifecycle.ViewModel;

import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial;

public final class InvestmentCheckupCostsTutorialViewModel extends ViewModel implements Tutorial.TutorialDataSource {
    private final Tutorial tutorial;

    public enum InvestmentCheckupCostsTutorialStep {
        INTRO,
        GRAPH,
        DATA,
        DONE
    }

    private boolean isAvailable;
    private boolean shouldRun;

    @Override
    public int getTutorialNumSteps(Tutorial tutorial) {
        InvestmentCheckupCostsTutorialStep lastStep;
        // When available this gives DONE.ordinal() + 1 = 4 steps, covering INTRO, GRAPH, DATA and
        // DONE; otherwise it gives INTRO.ordinal() + 1 = 1, the intro alone.
        if (isAvailable) {
            lastStep = InvestmentCheckupCostsTutorialStep.DONE;
        } else {
            lastStep = InvestmentCheckupCostsTutorialStep.INTRO;
        }
        return lastStep.ordinal() + 1;
    }

    @Override
    public String getTutorialComponent(Tutorial tutorial) {
        return "Investment Checkup";
    }

    @Override
    public String getTutorialKey(Tutorial tutorial) {
        return "investmentcheckupcoststutorialsummary";
    }

    public InvestmentCheckupCostsTutorialViewModel() {
        super();
        tutorial = new Tutorial(this);
    }

    public final Tutorial getTutorial() {
        return this.tutorial;
    }

    public final boolean getShouldRun() {
        return this.shouldRun;
    }

    public final void setShouldRun(boolean shouldRun) {
        this.shouldRun = shouldRun;
    }

    public final boolean isAvailable() {
        return isAvailable;
    }

    public final void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
}
