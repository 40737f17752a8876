package com.evrerix.conferenceconnector.api.response.vo;

import com.evrerix.conferenceconnector.api.response.BaseResponse;

/**
 * Forgot Password respond model
 */

public class ForgotPasswordRespond extends BaseResponse<TimeInfoVO> {}
