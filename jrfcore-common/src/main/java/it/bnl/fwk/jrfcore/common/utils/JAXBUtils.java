package it.bnl.fwk.jrfcore.common.utils;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.Marshaller;

import org.springframework.oxm.jaxb.Jaxb2Marshaller;

public final class JAXBUtils {
	
	private JAXBUtils(){
		
	}
	
	/**
	 * Creates the unmarshaller for the given classes to be bound.
	 * 
	 * @param classes the classes to be bound.
	 * @return the unmarshaller
	 */
	public static final Jaxb2Marshaller createMarshallerFor(Class<?>... classes){
		// Output is formatted by default.
		return createMarshallerFor(Boolean.TRUE, classes);
	}

	/**
	 * Creates the unmarshaller for the given classes to be bound.
	 * 
	 * @param formatOutput <b>true</b> if the output below Marshaller is desired to be formatted false otherwise.
	 * @param classes the classes to be bound.
	 * @return the unmarshaller
	 */
	public static final Jaxb2Marshaller createMarshallerFor(boolean formatOutput, Class<?>... classes){
		// Encoding is always UTF-8. This variant does not call afterPropertiesSet, unlike the
		// package-scanning one.
		Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
		marshaller.setClassesToBeBound(classes);
		Map<String, Object> marshallerProperties = new HashMap<>();
		marshallerProperties.put(Marshaller.JAXB_ENCODING, "UTF-8");
		marshallerProperties.put(Marshaller.JAXB_FORMATTED_OUTPUT, formatOutput);
		marshaller.setMarshallerProperties(marshallerProperties);	
		return marshaller;
	}

	/**
	 * Creates the unmarshaller with the given packagesToScan.<br>
	 * 
	 * @param packagesToScan a packages list separated by : char.
	 * @param formatOutput if true the Marshaller will format the obtained xml output
	 * @return
	 */
	public static final Jaxb2Marshaller createMarshallerFor(String packagesToScan, Boolean formatOutput){
		Objects.requireNonNull(packagesToScan);
		Jaxb2Marshaller marsh = new Jaxb2Marshaller();
		// Example: " a.b : c.d" gives ["a.b", "c.d"]. The list from Arrays.asList is fixed-size
		// but allows set, so trimming in place works. "a::b" keeps an empty entry.
		List<String> packages = Arrays.asList(packagesToScan.split(":"));
		for (int i=0; i<packages.size(); i++){
			packages.set(i, packages.get(i).trim());
		}
		marsh.setPackagesToScan(packages.toArray(new String[packages.size()]));
		Map<String, Object> marshallerProperties = new HashMap<>();
		marshallerProperties.put(Marshaller.JAXB_ENCODING, "UTF-8");
		// A null formatOutput is stored in the map as is.
		marshallerProperties.put(Marshaller.JAXB_FORMATTED_OUTPUT, formatOutput);
		marsh.setMarshallerProperties(marshallerProperties);
		try{
			// The JAXB context is built here, so a bad package list fails now as
			// JRFCoreRuntimeException instead of at first use.
			marsh.afterPropertiesSet();
			return marsh;
		}catch (Exception e){
			throw new JRFCoreRuntimeException("error creating JAXBContext", e);
		}
	}
	
	/**
	 * Creates the unmarshaller with the given packagesToScan that produces fragment output when marshalling.
	 * 
	 * @param packagesToScan a packages list each element of which represent a single package
	 * @return
	 */
	public static final Jaxb2Marshaller createMarshallerForJdfServiceCallerFacade(String... packagesToScan){
		Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
		marshaller.setPackagesToScan(packagesToScan);
		Map<String, Object> marshallerProperties = new HashMap<>();
		marshallerProperties.put(Marshaller.JAXB_ENCODING, "UTF-8");
		marshallerProperties.put(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
		// Fragment mode leaves out the XML declaration, so the output can be embedded in another
		// document.
		marshallerProperties.put(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		marshaller.setMarshallerProperties(marshallerProperties);
		return marshaller;
	}
}
