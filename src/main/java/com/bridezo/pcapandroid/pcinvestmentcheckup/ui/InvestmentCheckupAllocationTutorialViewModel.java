/*
 * Acts as the data source for the allocation tutorial it owns, supplying its step count, component
 * name and key. The Tutorial is built in the constructor with this object passed in. The step
 * count is computed on every call from the availability flag, so setAvailable changes what later
 * calls return. The shouldRun and skippedProfile flags are only stored and returned here.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.ui;

import androidx.lifecycle.ViewModel;

import com.bridezo.pcapandroid.core.ui.tooltip.Tutorial;

public final class InvestmentCheckupAllocationTutorialViewModel extends ViewModel implements Tutorial.TutorialDataSource {
    private final Tutorial tutorial;
    private boolean shouldRun;
    private boolean isAvailable;
    private boolean skippedProfile;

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
        return this.isAvailable;
    }

    public final void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public final boolean getSkippedProfile() {
        return this.skippedProfile;
    }

    public final void setSkippedProfile(boolean skippedProfile) {
        this.skippedProfile = skippedProfile;
    }

    /**
     * When available this gives DONE.ordinal() + 1 = 8 steps, covering every enum constant; when
     * unavailable it gives ALLOCATION.ordinal() + 1 = 1, the first step only.
     */
    public int getTutorialNumSteps(Tutorial tutorial) {
        return (this.isAvailable ? InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.DONE : InvestmentCheckupAllocationTutorialViewModel.InvestmentCheckupAllocationTutorialStep.ALLOCATION).ordinal() + 1;
    }

    public String getTutorialComponent(Tutorial tutorial) {
        return "Investment Checkup";
    }

    public String getTutorialKey(Tutorial tutorial) {
        return "investmentcheckupallocationtutorialsummary";
    }

    public InvestmentCheckupAllocationTutorialViewModel() {
        super();
        this.tutorial = new Tutorial(this);
    }

    public static enum InvestmentCheckupAllocationTutorialStep {
        ALLOCATION,
        RISK,
        WHY,
        HISTORICAL,
        FUTURE,
        RISKRETURN,
        COMPARISON,
        DONE;
    }
}
