package it.bnl.fwk.jrfcore.common.utils;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreException;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.BeanUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.oxm.XmlMappingException;
import org.springframework.oxm.xstream.XStreamMarshaller;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

public final class ReflectionUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(ReflectionUtils.class);

	private ReflectionUtils(){
		
	}
	
	/**
	 * Creates a new instance of given class name.
	 * 
	 * @param className Name of the class
	 * @return instance of the newly created object
	 * @throws JRFCoreException 
	 */
	public static Object instantiateObject(String className) throws JRFCoreException {
		// A null or empty name fails early. findClass returns null instead of throwing, so null
		// becomes ClassNotFoundException and is wrapped the same way.
		if (org.springframework.util.StringUtils.isEmpty(className)){
			throw new JRFCoreException("empty classname");
		}
		try {
			Class<?> clazz = findClass(className);
			if (clazz == null){
				throw new ClassNotFoundException("impossible to find class " + className);
			}
			return instantiateObject(clazz);
		} catch (ClassNotFoundException | BeanInstantiationException e) {
			throw new JRFCoreException("Object instance creation exception", e);
		}
	}
	
	/**
	 * Instantiates the object with given Class
	 * 
	 * @param clazz
	 * @return
	 * @throws JRFCoreException
	 */
	public static Object instantiateObject(Class<?> clazz) throws JRFCoreException {
		Assert.notNull(clazz, "clazz parameter can not be null");
		try {
			// Needs a usable no-arg constructor. Failures, such as an interface or abstract class,
			// become JRFCoreException.
			return BeanUtils.instantiateClass(clazz);
		} catch (BeanInstantiationException e) {
			throw new JRFCoreException("Object instance creation exception", e);
		}
	}
	
	public static Class<?> findClass(String className){
		Objects.requireNonNull(className);
		Class<?> clazz = null;
		try {
			// Class.forName uses the loader of ReflectionUtils and initialises the class. A
			// missing class gives null.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			logger.trace("class not found in classloader", e);
		}
		return clazz;
	}
	
	/**
	 * Permette di ottenere un clone dell'oggetto in input
	 * (attenzione al lavoro di serializzazione e deserializzazione).
	 * 
	 * @param input
	 * @return
	 */
	public static <T> T deepClone(T input){
		try {
			// The clone is an XStream round trip through a DOM, so the whole object graph must be
			// serialisable by XStream. The result shares no references with the input.
			XStreamMarshaller xsm = new XStreamMarshaller();
			DOMResult domResult = new DOMResult();
			xsm.marshal(input, domResult);
			DOMSource source = new DOMSource(domResult.getNode());
			return (T) xsm.unmarshal(source);
		} catch (XmlMappingException | IOException e) {
			throw new JRFCoreRuntimeException("Error cloning object of instance", e);
		}
	}
	
	/**
	 * Retrieves all the classes from the given default class loader which are in package with given packageName.<br>
	 * For each found class the given filter is applied and classes that are accepted by filter are included in result.
	 * 
	 * @param packageName
	 * @param classFilter
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static List<Class<?>> findClassesInClassLoader(String packageName, ClassFilter classFilter) throws ClassNotFoundException, IOException{
		// Spring's default class loader is the thread context loader, falling back to the loader
		// of ClassUtils.
		return findClassesInClassLoader(ClassUtils.getDefaultClassLoader(), packageName, classFilter);
	}
	
	/**
	 * Retrieves all the classes from the given class loader which are in package with given packageName.<br>
	 * For each found class the given filter is applied and classes that are accepted by filter are included in result.
	 * 
	 * @param classLoader
	 * @param packageName
	 * @param classFilter
	 * @return
	 * @throws IOException
	 */
	public static List<Class<?>> findClassesInClassLoader(ClassLoader classLoader, String packageName, ClassFilter classFilter) throws ClassNotFoundException, IOException{
		Assert.notNull(classLoader, "classLoader can not be null");
		Assert.notNull(packageName, "packageName can not be null");
		//calcolo il path in base al packageName
		String pathFromPackage = packageName.replace(".", "/").trim();
		if (pathFromPackage.length() > 0){
			pathFromPackage = pathFromPackage + "/";
		}
		//calcolo il nome della classe ammesso dal filter
		String classNameAcceptPattern = classFilter != null ? classFilter.getClassNameAcceptPattern() : ""; 
		// With no filter or an empty pattern, every class name matches.
		if (org.springframework.util.StringUtils.isEmpty(classNameAcceptPattern)){
			classNameAcceptPattern = "*";
		}
		//costruisco il searchPattern
		String searchPattern = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + pathFromPackage + "**/" + classNameAcceptPattern + ".class";
		logger.debug("class searchPattern = {}", searchPattern);
		//cerco le risorse
		PerformantPathMatchingResourcePatternResolver resourcePatternResolver = new PerformantPathMatchingResourcePatternResolver(classLoader);
		Resource[] resourcesFound = resourcePatternResolver.getResources(searchPattern);
		Map<String, Class<?>> classesFound = new HashMap<>(resourcesFound.length);
		CachingMetadataReaderFactory metadataReaderFactory = new CachingMetadataReaderFactory();
		Class<?> theClass = null;
		for (Resource r : resourcesFound){
			try{
				// Class.forName runs static initialisers and loads through the given classLoader,
				// which also drives the resource search.
				theClass = Class.forName(metadataReaderFactory.getMetadataReader(r).getClassMetadata().getClassName(), true, classLoader);
				if (classFilter != null){
					if (classFilter.acceptClass(theClass)){
						// Keying by class name drops duplicates when one class is found in several
						// classpath entries.
						classesFound.put(theClass.getName(), theClass);
					}
				}else {
					classesFound.put(theClass.getName(), theClass);
				}
			}catch (Throwable e){
				//classes that cannot be read or loaded are skipped
			}
		}
		List<Class<?>> list = new ArrayList<>(classesFound.values());
		//sorting list so that JRFCore classes appear first
		final String fwkPackagePrefix = "it.bnl.fwk.jrfcore";
		// Framework classes come first, sorted by name. Other classes compare equal to each other,
		// so the stable sort keeps their HashMap order, which is unspecified.
		Collections.sort(list, new Comparator<Class<?>>() {
			@Override
			public int compare(Class<?> c1, Class<?> c2) {
				if (c1.getName().startsWith(fwkPackagePrefix) && c2.getName().startsWith(fwkPackagePrefix)){
					return c1.getName().compareTo(c2.getName());
				} else if (c1.getName().startsWith(fwkPackagePrefix) && c2.getName().startsWith(fwkPackagePrefix) == false){
					return -1;
				} else if (c1.getName().startsWith(fwkPackagePrefix) == false && c2.getName().startsWith(fwkPackagePrefix)){
					return 1;
				} else {
					return 0;
				}
			}
		});
		return list;
	}
	
	/**
	 * A filter to be used with {@link ReflectionUtils#findClassesInClassLoader(String, it.bnl.fwk.jrfcore.common.utils.ReflectionUtils.ClassFilter) } method.
	 * 
	 */
	public interface ClassFilter {
		
		/**
		 * Returns the accept pattern for class names, the wildcard * can be used to denote any number of characters. For ex: *Service, Base*Service, *Base*, *ServiceDto
		 * @return
		 */
		String getClassNameAcceptPattern();

		/**
		 * Returns true if the given class can be accepted, otherwise false.
		 * 
		 * @param clazz
		 * @return
		 */
		boolean acceptClass(Class<?> clazz);
		
	}

}
