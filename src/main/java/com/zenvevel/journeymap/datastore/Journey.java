/*
 * Plain data holder for one run through a journey. It has a public no-argument constructor and a
 * getter and setter for every field, so a bean-style object mapper can fill it and read it by
 * property name.
 */
package com.zenvevel.journeymap.datastore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * One journey of a user through a journey definition, stored in "JourneyResults2". endTime stays
 * null until the journey is finished; currentStep is the step it reopens at.
 */
public class Journey {

    private String journeyName;
    private String journeyType;
    private String uid;
    private long version;
    private Timestamp startTime;
    private Timestamp updateTime;
    private Timestamp endTime;
    private String currentStep;
    /**
     * Starts as an empty list so a fresh Journey can take Results without a null check. setAnswers
     * stores whatever list it is given, including null, so this default holds only until then.
     */
    private List<Result> answers = new ArrayList<>();

    /**
     * Needed for reflection-based mapping; it leaves every field except answers null or zero.
     */
    public Journey() {
    }

    public String getJourneyName() {
        return journeyName;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public String getJourneyType() {
        return journeyType;
    }

    public void setJourneyType(String journeyType) {
        this.journeyType = journeyType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public List<Result> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Result> answers) {
        this.answers = answers;
    }
}
