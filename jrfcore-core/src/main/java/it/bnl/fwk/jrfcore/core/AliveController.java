/*
 * Serves a liveness endpoint that reports the component's name and version, the moment this bean
 * finished initialising, and the whole seconds elapsed since then. The startup instant is captured
 * once after construction and every request measures against it, so the reported uptime restarts
 * whenever the controller bean is recreated.
 */
package it.bnl.fwk.jrfcore.core;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.util.CachingDateFormatter;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import it.bnl.fwk.jrfcore.common.utils.LogbackUtils;

import java.util.Date;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.springframework.http.CacheControl;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AliveController {
	private Date startupDate;
	/**
	 * One formatter is shared by all requests; the pattern gives local time with milliseconds and
	 * a numeric offset such as +01:00.
	 */
	private static final CachingDateFormatter dateFormatter = new CachingDateFormatter("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	static {
		// Set once when the class loads, so timestamps use the JVM default zone as it was at that
		// moment.
		dateFormatter.setTimeZone(TimeZone.getDefault());
	}

	@PostConstruct
	private void postConstruct() {
		// Runs after construction, before any request can reach checkAlive, so startupDate is set
		// when the endpoint reads it.
		startupDate = new Date();
	}

	@GetMapping(path = "/checkAlive", produces = "application/json;charset=UTF-8")
	@ApiOperation(value = "Check if application is alive or not", notes = "Retrieve application informations in order to check if is alive or not", response = CheckAliveResponse.class)
	@ApiResponses({
			@ApiResponse(code = 200, message = "Success", response = CheckAliveResponse.class)})
	public ResponseEntity<CheckAliveResponse> checkAlive() {
		Date now = new Date();
		// Integer division truncates rather than rounds, e.g. 90,999 ms of uptime reports 90
		// seconds.
		long uptimeSeconds = (now.getTime() - startupDate.getTime()) / 1000;
		LoggerContext lc = LogbackUtils.getLoggerContext();
		CheckAliveResponse responseBody = new CheckAliveResponse();
		// Name and version are both read from the logback context and joined by a hyphen.
		responseBody.setArtifact(LogbackUtils.getComponentName(lc) + "-" + LogbackUtils.getComponentVersion(lc));
		responseBody.setStartupTimestamp(dateFormatter.format(startupDate.getTime()));
		responseBody.setUptimeSeconds(uptimeSeconds);
		// no-store keeps caches from serving an old uptime to a later probe.
		return ResponseEntity.ok().cacheControl(CacheControl.noStore()).body(responseBody);

	}

	/**
	 * This class define the output of the check alive service
	 */
	class CheckAliveResponse {
		private String artifact;
		private String startupTimestamp;
		private long uptimeSeconds;

		public CheckAliveResponse() {
		}

		public String getArtifact() {
			return artifact;
		}

		public void setArtifact(String artifact) {
			this.artifact = artifact;
		}

		public String getStartupTimestamp() {
			return startupTimestamp;
		}

		public void setStartupTimestamp(String startupTimestamp) {
			this.startupTimestamp = startupTimestamp;
		}

		public long getUptimeSeconds() {
			return uptimeSeconds;
		}

		public void setUptimeSeconds(long uptimeSeconds) {
			this.uptimeSeconds = uptimeSeconds;
		}


	}
}
