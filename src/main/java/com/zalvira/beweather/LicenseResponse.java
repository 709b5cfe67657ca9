package com.zalvira.beweather;

/**
 * The last response of the licence check, which getForecast passes on to the server. No licence
 * server answers here, so both parts stay null and nothing is passed on.
 */
public final class LicenseResponse {

    private String signedData;
    private String signature;

    public String getSignedData() {
        return signedData;
    }

    public String getSignature() {
        return signature;
    }
}
