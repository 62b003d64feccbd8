/*
 * Defines the event codes that tag JRF microservice log lines, each built once by EventCode.build
 * from a string equal to its field name except the two Kafka codes. As interface fields they are
 * implicitly public static final constants shared by every class that logs.
 */
package it.bnl.fwk.jrfcore.logger;

import it.bnl.fwk.common.lognext.model.EventCode;

/**
 * Log dei microservizi JRF
 *
 */
public interface JRFCoreLogEvents {

	EventCode REQ = EventCode.build("REQ");

	EventCode RES = EventCode.build("RES");

	EventCode RES_TIME_TOTAL = EventCode.build("RES_TIME_TOTAL");

	EventCode RES_TIME_SERVICE = EventCode.build("RES_TIME_SERVICE");

	EventCode CALL_REQ = EventCode.build("CALL_REQ");

	EventCode CALL_RES =  EventCode.build("CALL_RES");

	EventCode CALL_RES_TIME_TOTAL = EventCode.build("CALL_RES_TIME_TOTAL");

	EventCode CALL_RES_TIME_SERVICE = EventCode.build("CALL_RES_TIME_SERVICE");

	EventCode EXCEPTION = EventCode.build("EXCEPTION");

	EventCode DB = EventCode.build("DB");

	EventCode EXEC_TIME = EventCode.build("EXEC_TIME");

	EventCode REQ_BODY_SIZE = EventCode.build("REQ_BODY_SIZE");

	EventCode RES_BODY_SIZE = EventCode.build("RES_BODY_SIZE");

	EventCode NUM_CALL_REQ = EventCode.build("NUM_CALL_REQ");

	EventCode BODY = EventCode.build("BODY");

	EventCode RES_BODY = EventCode.build("RES_BODY");
	
	/**
	 * DEBUG, INFO, ERROR, WARN and TRACE are the codes JRFCoreLogger uses in its overloads that
	 * take no EventCode, one per log level.
	 */
	EventCode DEBUG = EventCode.build("DEBUG");
	
	EventCode INFO = EventCode.build("INFO");
	
	EventCode ERROR = EventCode.build("ERROR");
	
	EventCode WARN = EventCode.build("WARN");
	
	EventCode TRACE = EventCode.build("TRACE");
	
	EventCode KAKFA_MSG_IN = EventCode.build("KAFKA_MSG_IN");
	
	EventCode KAKFA_MSG_OUT = EventCode.build("KAFKA_MSG_OUT");
}
