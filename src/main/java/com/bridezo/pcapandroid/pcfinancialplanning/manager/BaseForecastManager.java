/*
 * Holds three LiveData status channels: one for life-plan data, one for life-plan recommendations
 * and one for retirement cash flow. Each is created empty in the constructor, so every plain
 * status getter returns null until a value is set or posted. Callers observe the LiveData from the
 * ...LiveData getters and read the current status through the plain getters. The data methods here
 * do no work: prompts come back as a new empty list, life data as null, and the preview, query,
 * flag and save methods return without calling any listener.
 */
package com.bridezo.pcapandroid.pcfinancialplanning.manager;

import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.model.DataStatus;
import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.net.RemoteCallListener;
import com.bridezo.pcapandroid.pcfinancialplanning.model.mylife.MyLife;
import com.bridezo.pcapandroid.pcfinancialplanning.model.retirementplanner.RetirementCashFlow;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class BaseForecastManager {
    public MutableLiveData<EnumSet<DataStatus>> myLifeDataStatusLiveData = null;
    public MutableLiveData<EnumSet<DataStatus>> myLifeRecommendationsLiveDataStatus = null;
    public MutableLiveData<EnumSet<DataStatus>> retirementCashflowStatusLiveData = null;

    public BaseForecastManager() {
        // A MutableLiveData built with no argument holds null, so getMyLifeDataStatus returns null
        // until something sets or posts a status.
        myLifeDataStatusLiveData = new MutableLiveData<EnumSet<DataStatus>>();
        myLifeRecommendationsLiveDataStatus = new MutableLiveData<EnumSet<DataStatus>>();
        retirementCashflowStatusLiveData = new MutableLiveData<EnumSet<DataStatus>>();
    }

    public EnumSet<DataStatus> getMyLifeDataStatus() {
        return this.myLifeDataStatusLiveData.getValue();
    }

    public MutableLiveData<EnumSet<DataStatus>> getMyLifeDataStatusLiveData() {
        return this.myLifeDataStatusLiveData;
    }

    public EnumSet<DataStatus> getMyLifeRecommendationsDataStatus() {
        return this.myLifeRecommendationsLiveDataStatus.getValue();
    }

    public MutableLiveData<EnumSet<DataStatus>> getMyLifeRecommendationsDataStatusLiveData() {
        return this.myLifeRecommendationsLiveDataStatus;
    }

    public EnumSet<DataStatus> getRetirementCashflowDataStatus() {
        return this.retirementCashflowStatusLiveData.getValue();
    }

    public MutableLiveData<EnumSet<DataStatus>> getRetirementCashflowStatusLiveData() {
        return this.retirementCashflowStatusLiveData;
    }

    /**
     * Returns a fresh empty list on every call, whatever the step, so callers get no prompts but
     * never a null list.
     */
    public List<FormField> getRPFirstUsePrompts(ForecastManager.ForecastFirstUseStep step) {
        return new ArrayList<FormField>();
    }

    public MyLife getMyLifeData() {
        return null;
    }

    public void getMyLifePreview(ForecastManager.GetMyLifeListener listener) {

    }

    /**
     * Callback pair for a retirement cash-flow query: one receives the result, the other an error
     * code, a message and the list of errors.
     */
    public interface QueryRetirementCashFlowListener {
        void onQueryRetirementCashFlowComplete(RetirementCashFlow retirementCashFlow);

        void onQueryRetirementCashFlowError(int errorCode, String errorMessage, List<PCError> errors);
    }

    public void queryRetirementCashFlow(QueryRetirementCashFlowListener queryRetirementCashFlowListener) {

    }

    public void setShowfirstTimeForecastExperience(boolean firsTimeForecastWizard) {

    }

    public void setRetirementCashflow(List<FormField> fieldValues, RemoteCallListener listener) {

    }
}
