/*
 * Pairs a web service constant with the string arguments for its call; the varargs array is stored
 * and returned as is, so a caller who passes an array shares it with this object.
 */
package org.cyberel.sing;

import org.cyberel.sing.enums.SING_ME_WEB_SERVICES;

/**
 * Holds the information required to process a web service request.
 */
public class WebServiceRequest {

    private final SING_ME_WEB_SERVICES singMeWebServices;
    private final String[] parameters;

    public WebServiceRequest(final SING_ME_WEB_SERVICES singMeWebServices, final String... parameters) {

        this.singMeWebServices = singMeWebServices;
        this.parameters = parameters;
    }

    public SING_ME_WEB_SERVICES getSingMeWebServices() {
        return singMeWebServices;
    }

    public String[] getParameters() {
        return parameters;
    }
}
