package it.bnl.example;

import it.bnl.fwk.jrfcore.core.JRFCoreApplicationRunner;

import org.springframework.boot.autoconfigure.SpringBootApplication;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * A service built on JRFCore: it starts through JRFCoreApplicationRunner and scans JRFCore's beans
 * beside its own.
 */
@SpringBootApplication(scanBasePackages = { "it.bnl.example", "it.bnl.fwk.jrfcore" })
@EnableSwagger2
public class ExampleApplication {

	public static void main(String[] args) {
		JRFCoreApplicationRunner.run(ExampleApplication.class, args);
	}

}
