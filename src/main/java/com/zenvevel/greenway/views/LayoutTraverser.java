/*
 * Walks a view tree depth-first, passing each descendant to a processor and combining the results
 * with a logical and.
 */
package com.zenvevel.greenway.views;

import android.view.View;
import android.view.ViewGroup;

public class LayoutTraverser {

    public interface Processor {

    	boolean process(View view); 
    }
    
    private final Processor processor;
    
    private LayoutTraverser(Processor processor) {
    	this.processor = processor;
    }
    
    public static LayoutTraverser build(Processor processor) {
    	return new LayoutTraverser(processor);
    }
    
    /**
     * Once any process call returns false, && short-circuits, so later views are neither processed
     * nor descended into; the starting group itself is never processed.
     */
    public boolean traverse(ViewGroup group) {
    	boolean valid = true;
    	int count = group.getChildCount();
    	for (int i = 0; i < count; i++) {
    		View part = group.getChildAt(i);
    		valid = valid && processor.process(part);  
    		if (part instanceof ViewGroup) {
    			valid = valid && traverse((ViewGroup) part); 
    		}
    	}
    	return valid;
    }
}
