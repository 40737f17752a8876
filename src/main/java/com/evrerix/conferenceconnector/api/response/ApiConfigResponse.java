/*
 * Holds one UrlConfig per environment key, "prod", "dev" and "development"; it does not extend
 * BaseResponse, and any key absent from the JSON leaves its field null.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiConfigResponse {

    @JsonProperty("prod")
    public UrlConfig prod;

    @JsonProperty("dev")
    public UrlConfig dev;

    @JsonProperty("development")
    public UrlConfig development;
}
