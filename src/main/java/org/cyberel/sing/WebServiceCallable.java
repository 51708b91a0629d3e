package org.cyberel.sing;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.client.ClientProtocolException;

/**
 * This interface specifies a contract for all enums that need
 * to make Web Service calls
 */
public interface WebServiceCallable extends Serializable {

    String processEnum(final String ... args) throws ClientProtocolException, IOException;
}
