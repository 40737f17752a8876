/*
 * Envelope whose result body is parsed directly as a StatusVO.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.StatusVO;

public class StatusResponse extends BaseResponse<StatusVO> {
}
