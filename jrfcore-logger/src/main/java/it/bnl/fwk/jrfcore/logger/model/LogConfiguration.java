/*
 * Both fields carry @NotBlank, so validation rejects null, empty or whitespace-only values. A
 * no-argument constructor and setters let it be filled field by field.
 */
package it.bnl.fwk.jrfcore.logger.model;

import javax.validation.constraints.NotBlank;

/**
 * A logger's name and level, as listed and updated by LoggerController.
 */
public class LogConfiguration {

	@NotBlank
	private String name;

	@NotBlank
	private String level;

	public LogConfiguration() {
	}

	public LogConfiguration(String name, String level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
