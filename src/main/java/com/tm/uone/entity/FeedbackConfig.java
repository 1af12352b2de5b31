/*
 * Holds feedback-page settings: a message, a reply type code, the URL of a common-questions page
 * and an int flag for showing it. Nothing here checks the values.
 */
package com.tm.uone.entity;

public class FeedbackConfig {
    
    private String message;

    private int replayType;

    private String normalQuestionUrl;

    /**
     * An int rather than a boolean that reads 0 until set; the class does not limit it to 0 or 1.
     */
    private int displayNormalQuestion;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getReplayType() {
        return replayType;
    }

    public void setReplayType(int replayType) {
        this.replayType = replayType;
    }

    public String getNormalQuestionUrl() {
        return normalQuestionUrl;
    }

    public void setNormalQuestionUrl(String normalQuestionUrl) {
        this.normalQuestionUrl = normalQuestionUrl;
    }

    public int getDisplayNormalQuestion() {
        return displayNormalQuestion;
    }

    public void setDisplayNormalQuestion(int displayNormalQuestion) {
        this.displayNormalQuestion = displayNormalQuestion;
    }
}
