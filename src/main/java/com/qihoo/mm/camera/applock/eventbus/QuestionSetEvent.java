package com.qihoo.mm.camera.applock.eventbus;

/** A security question and its answer (a date code) were chosen in the first-time setup. */
public class QuestionSetEvent {
    public String question;
    public String answer;
}
