/*
 * A plain holder that is filled field by field from a stored row. Only title, answer and knowlege
 * have getters, and they are what the wrong-question list shows.
 */
package com.bratatra.training.response;

/**
 * A wrongly answered question as stored in the local trainingWrong table.
 */
public class Question {
    /**
     * Set through set_id; there is no getter for it.
     */
    private int _id;
    private String title;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    private String answer;
    private String knowlege;
    private String questionType;
    private String label;
    private String type;

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getKnowlege() {
        return knowlege;
    }

    public void setKnowlege(String knowlege) {
        this.knowlege = knowlege;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }
}
