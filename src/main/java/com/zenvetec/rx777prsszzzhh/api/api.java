/*
 * Declares the bid endpoint: GAMESS posts a GameResultSendData as JSON to bid and yields a
 * GameResultResponse.
 */
package com.zenvetec.rx777prsszzzhh.api;

import com.zenvetec.rx777prsszzzhh.model.GameResultResponse;
import com.zenvetec.rx777prsszzzhh.model.GameResultSendData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The game server's endpoints. */
public interface api {
    @POST("bid")
    Call<GameResultResponse> GAMESS(@Body GameResultSendData data);
}
