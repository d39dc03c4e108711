package com.qihoo.mm.camera.applock.eventbus;

/** What happened on the security question screen. */
public enum QuestionEvent {
    QUESTION_SET,
    QUESTION_MODIFY,
    QUESTION_FOUND,
    QUESTION_CANCEL
}
