/*
 * Holds one question text and a list of options whose element type is not fixed.
 */
package ch.quamedex.deutschlernenmitdialog.model;

import java.util.List;

/**
 * One quiz question and its options as they come from Firestore or Room.
 */
public class AnswerQuestion {

    private String question;
    private List<Object> answers;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<Object> getAnswers() {
        return answers;
    }

    /**
     * Takes an Object and casts it without a check. A List is kept as it is and null stays null,
     * but any other value throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public void setAnswers(Object answers) {
        this.answers = (List<Object>) answers;
    }
}
