/*
 * Holds the log string of a shop update response; the private creator leaves construction to
 * Jackson.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ShopUpdateJson extends BaseJSON {

	private final String log;

	@JsonCreator
	private ShopUpdateJson(@JsonProperty("log") String log) {
		this.log = log;
	}

	public String getLog() {
		return log;
	}

}
