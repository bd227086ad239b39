/*
 * Data holder for one step as read from a definition, filled through setters or, for the public
 * fields, directly. Its lists and map start empty, so reading choices, next or selections on a
 * fresh Step never gives null unless a setter stores null.
 */
package com.zenvevel.journeymap.datastore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One step of a journey definition. type picks the page that shows it; next maps an answer, or
 * "DEFAULT", to the next step id, or to "DONE".
 */
public class Step {

    private String ident;
    private String type;
    /**
     * Public, yet also behind getStage and setStage; MomentDialogFragment uses it as the dialog
     * title.
     */
    public String stage;
    private String question;
    private List<String> choices = new ArrayList<>();
    private Map<String, String> next = new HashMap<>();
    private boolean required;
    /**
     * Public and without accessors, so code reads and sets it directly. Gson still carries it
     * through MomentDialogFragment's JSON round trip, because Gson serialises fields.
     */
    public boolean hasOther;
    private List<String> selections = new ArrayList<>();

    public Step() {
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getChoices() {
        return choices;
    }

    public void setChoices(List<String> choices) {
        this.choices = choices;
    }

    public Map<String, String> getNext() {
        return next;
    }

    public void setNext(Map<String, String> next) {
        this.next = next;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<String> getSelections() {
        return selections;
    }

    public void setSelections(List<String> selections) {
        this.selections = selections;
    }
}
