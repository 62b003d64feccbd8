package it.bnl.example;

import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;

import java.util.concurrent.CompletableFuture;

import org.slf4j.MDC;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Tells on which thread an @Async call ran, and what of its caller's context it saw there.
 */
@Service
public class AsyncProbe {

	@Async
	public CompletableFuture<String> describe() {
		return CompletableFuture.completedFuture(Thread.currentThread().getName() + " " + MDC.get("probe") + " "
				+ JRFCoreLocalContext.get("probe"));
	}

}
