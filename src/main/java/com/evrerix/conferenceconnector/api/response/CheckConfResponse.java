/*
 * Envelope whose result body is parsed directly as a ConferenceStatusVO.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.ConferenceStatusVO;

public class CheckConfResponse extends BaseResponse<ConferenceStatusVO> {
}
