package com.zenvetec.rx777prsszzzhh.model;

/** The game server's answer to a bid: whether it was taken, and why not. */
public class GameResultResponse {
    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
