/*
 * Holds the answers given at one step for storage. It copies ident and type from its Step so that
 * a saved answer can be matched back to the step and the page type that showed it.
 */
package com.zenvevel.journeymap.datastore;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers given at one step, with the context (a place answered at S04) they were given in.
 */
public class Result {

    private String ident;
    private String type;
    private List<String> answers = new ArrayList<>();
    private String context;

    public Result() {
    }

    /**
     * Copies only ident and type; answers stays empty and context stays null until they are set.
     */
    public Result(Step step) {
        this.ident = step.getIdent();
        this.type = step.getType();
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

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
