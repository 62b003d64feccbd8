/*
 * Answers GET /greeting with a JSON object built from the injected request context: the word hello
 * repeated as often as times asks, then the correlation ids, the client address and the service
 * URI recorded for the current request.
 */
package it.bnl.example;

import it.bnl.fwk.jrfcore.common.annotation.ServiceInfo;
import it.bnl.fwk.jrfcore.common.context.IRequestContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GreetingController {

	/**
	 * The values read from this context belong to the request being served; ExampleServiceTest
	 * sends different headers on each call and gets them back.
	 */
	@Autowired
	private IRequestContext requestContext;

	/**
	 * Greets the caller n times, with the ids and the address that JRFCore read from the request.
	 */
	@GetMapping(path = "/greeting", produces = "application/json;charset=UTF-8")
	@ServiceInfo(name = "greeting", version = "1.0")
	public Map<String, Object> greeting(@RequestParam(defaultValue = "1") int times) {
		// LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are put
		// here.
		Map<String, Object> answer = new LinkedHashMap<>();
		// nCopies throws IllegalArgumentException for a negative count; times=2 gives "hello
		// hello" and times=0 gives an empty greeting.
		answer.put("greeting", String.join(" ", Collections.nCopies(times, "hello")));
		answer.put("correlationId", requestContext.getCorrelationId());
		answer.put("parentCorrelationId", requestContext.getParentCorrelationId());
		answer.put("rootCorrelationId", requestContext.getRootCorrelationId());
		answer.put("ipAddress", requestContext.getIpAddress());
		answer.put("serviceUri", requestContext.getServiceUri());
		return answer;
	}

}
