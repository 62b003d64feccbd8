package it.bnl.fwk.common.lognext.model;

/**
 * Stand-in for the lognext logging library, which no registry serves: the code of a log event.
 */
public final class EventCode {

	private final String eventCode;

	private EventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public static EventCode build(String eventCode) {
		return new EventCode(eventCode);
	}

	public String getEventCode() {
		return eventCode;
	}

}
