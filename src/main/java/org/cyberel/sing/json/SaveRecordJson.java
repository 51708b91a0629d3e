/*
 * Immutable holder that Jackson fills from a JSON object with a log string and a file string,
 * through its annotated constructor.
 */
package org.cyberel.sing.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SaveRecordJson {

	private final String log;
	private final String fileUrl;

	/**
	 * The JSON key "file" goes into fileUrl.
	 */
	@JsonCreator
	public SaveRecordJson(@JsonProperty("log") String log, @JsonProperty("file") String fileUrl) {
		this.log = log;
		this.fileUrl = fileUrl;
	}

	public String getLog() {
		return log;
	}

	public String getFileUrl() {
		return fileUrl;
	}

}
