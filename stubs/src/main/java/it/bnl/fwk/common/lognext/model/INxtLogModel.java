package it.bnl.fwk.common.lognext.model;

/**
 * Stand-in for the lognext logging library, which no registry serves: the fields that every line
 * written on the current thread carries.
 */
public interface INxtLogModel {

	void setFLog(FLog fLog);

	void setEventCode(EventCode eventCode);

	void setIpAddress(String ipAddress);

	void setCorrelationId(String correlationId);

	void setParentCorrelationId(String parentCorrelationId);

	void setRootCorrelationId(String rootCorrelationId);

	void setUserId(UserId userId);

	void setGregServiceName(String gregServiceName);

	void setGregServiceVersion(String gregServiceVersion);

}
