package com.zenvetec.rx777prsszzzhh.model;

/**
 * One bid request, sent as JSON with these field names. Picks and amounts are comma-separated
 * lists in the same order; the slots a bid type does not use are empty.
 */
public class GameResultSendData {
    private String token;
    private String username;
    private String amount;
    private String game;
    private String gamename;
    private String digit;
    private String pana;
    private String session;
    private String jodi;
    private String sangam;
    private String starline;

    public GameResultSendData(String token, String username, String amount, String game, String gamename,
                              String digit, String pana, String session, String jodi, String sangam,
                              String starline) {
        this.token = token;
        this.username = username;
        this.amount = amount;
        this.game = game;
        this.gamename = gamename;
        this.digit = digit;
        this.pana = pana;
        this.session = session;
        this.jodi = jodi;
        this.sangam = sangam;
        this.starline = starline;
    }
}
