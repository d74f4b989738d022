/*
 * Holds the user's free-text feedback and star rating, which BatchConversionReport prints in its
 * results layout.
 */
package com.solmeno.plugin.confluence.util;

public class BatchConversionFeedbackData {

    /**
     * Starts empty rather than null, so an unset answer prints as a bare "Answer: ".
     */
    String userFeedbackInput = "";

    int userRating;

    public String getUserFeedbackInput() {
        return userFeedbackInput;
    }

    public void setUserFeedbackInput(String userFeedbackInput) {
        this.userFeedbackInput = userFeedbackInput;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

}
