package it.bnl.fwk.common.lognext.model;

import java.util.Map;

/**
 * Stand-in for the lognext logging library, which no registry serves. A view on the current
 * thread's context map: each setter stores its field there, so the fields travel with the map.
 */
public class NxtLogModel implements INxtLogModel {

	private static final String EVENT_CODE_PREFIX = "eventCodePrefix";

	private static final String[] LOGGED_FIELDS = { "correlationId", "parentCorrelationId", "rootCorrelationId",
			"ipAddress", "userId", "gregServiceName", "gregServiceVersion" };

	private final Map<String, Object> fields;

	public NxtLogModel(Map<String, Object> fields) {
		this.fields = fields;
	}

	public void setEventCodePrefix(String eventCodePrefix) {
		fields.put(EVENT_CODE_PREFIX, eventCodePrefix);
	}

	@Override
	public void setFLog(FLog fLog) {
		fields.put("fLog", fLog);
	}

	@Override
	public void setEventCode(EventCode eventCode) {
		fields.put("eventCode", eventCode);
	}

	@Override
	public void setIpAddress(String ipAddress) {
		fields.put("ipAddress", ipAddress);
	}

	@Override
	public void setCorrelationId(String correlationId) {
		fields.put("correlationId", correlationId);
	}

	@Override
	public void setParentCorrelationId(String parentCorrelationId) {
		fields.put("parentCorrelationId", parentCorrelationId);
	}

	@Override
	public void setRootCorrelationId(String rootCorrelationId) {
		fields.put("rootCorrelationId", rootCorrelationId);
	}

	@Override
	public void setUserId(UserId userId) {
		fields.put("userId", userId);
	}

	@Override
	public void setGregServiceName(String gregServiceName) {
		fields.put("gregServiceName", gregServiceName);
	}

	@Override
	public void setGregServiceVersion(String gregServiceVersion) {
		fields.put("gregServiceVersion", gregServiceVersion);
	}

	/**
	 * The line written for a message: the event code behind the prefix, when there is a code, then
	 * each field that is set, then the message.
	 */
	public String format(EventCode eventCode, String message) {
		StringBuilder line = new StringBuilder();
		if (eventCode != null) {
			Object prefix = fields.get(EVENT_CODE_PREFIX);
			line.append('[').append(prefix != null ? prefix : "").append(eventCode.getEventCode()).append("] ");
		}
		for (String field : LOGGED_FIELDS) {
			if (fields.get(field) != null) {
				line.append(field).append('=').append(fields.get(field)).append(' ');
			}
		}
		return line.append(message).toString();
	}

}
