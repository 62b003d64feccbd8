/*
 * Turns exceptions escaping Spring MVC controllers into JSON error bodies, and Spring picks the
 * most specific matching handler. Bean-validation constraint violations and invalid request bodies
 * get 400 responses. Everything else reaches the Throwable handler and gets a 500. The catch-all
 * unwraps proxy-wrapped exceptions and searches the cause chain for a usable message. The
 * request-body handler builds a ValidationError tree with one child per failing field.
 */
package it.bnl.fwk.jrfcore.core.exception;

import com.fasterxml.jackson.annotation.JsonInclude;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogEvents;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class JRFCoreExceptionHandler
{

	private static final INxtLogger logger = NxtLoggerFactory.getLogger( INxtLogger.class );
	/**
	 * Plain SLF4J logger, used only by the catch-all handler; the validation handlers use the
	 * framework logger instead.
	 */
	private static final Logger stdout_logger = LoggerFactory.getLogger( INxtLogger.class );

	@ExceptionHandler(Throwable.class)
	@ResponseBody
	public ResponseEntity<Map<String, String>> handleThrowable( final Throwable ex )
	{
		stdout_logger.error( ex.getMessage(), ex );
		// Drops the entry stored under the EXCEPTION event code from JRFCoreLocalContext before
		// the response is built.
		JRFCoreLocalContext.remove( JRFCoreLogEvents.EXCEPTION.getEventCode() );
		
		Throwable t = ex;
		// Dynamic proxies wrap undeclared checked exceptions in UndeclaredThrowableException,
		// which carries no message of its own, so the wrapped exception is reported instead.
		if ( ex instanceof UndeclaredThrowableException )
		{
			t = extractRealThrowable( ( UndeclaredThrowableException ) ex );
		}

		Map<String, String > obj = new HashMap<String, String>();
		obj.put( "jrfcore.handled.exception.generic", extractExceptionMessage(t) );
		
		return new ResponseEntity<Map<String, String>>( obj,
				HttpStatus.INTERNAL_SERVER_ERROR );
	}

	/**
	 * Takes the localized message, then the plain message, then recurses into the cause. For
	 * example, a wrapper with no message around an exception whose message is "disk full" yields
	 * "disk full". A chain with no message anywhere yields the fixed fallback.
	 */
	private String extractExceptionMessage(Throwable t)
	{
		String msg = t.getLocalizedMessage();
		if(msg == null)
		{
			msg = t.getMessage();
		}
		if(msg == null)
		{
			if(t.getCause() != null)
			{
				msg = extractExceptionMessage(t.getCause());
			}
			else
			{
				msg = "Unknown error message";
			}
		}
		return msg;
	}

	/**
	 * Recurses through nested wrappers until the wrapped throwable is of another type.
	 */
	private Throwable extractRealThrowable(UndeclaredThrowableException e)
	{
		Throwable t = e.getUndeclaredThrowable();
		if(t instanceof UndeclaredThrowableException)
		{
			t = extractRealThrowable( (UndeclaredThrowableException) e.getUndeclaredThrowable());			
		}
		return t;
	}

	@ExceptionHandler(ConstraintViolationException.class)
	@ResponseBody
	public ResponseEntity<Map<String, String>> handleConstraintViolationException( final ConstraintViolationException ex )
	{
		JRFCoreLogger.error( logger, "", ex );
		Map<String, String > obj = new HashMap<String, String>();
		Set<ConstraintViolation<?>> constraintViolations = ex.getConstraintViolations();
		// Every violation is stored under the same key, so the body carries one message, from
		// whichever violation the set yields last. An empty set gives an empty body with 400.
		for(ConstraintViolation<?> violation : constraintViolations)
		{
			obj.put( "jrfcore.input.validation.error", violation.getMessage() );
		}
		return new ResponseEntity<Map<String, String>>( obj, HttpStatus.BAD_REQUEST );
	}

	@ExceptionHandler(MethodArgumentNotValidException.class)
	@ResponseBody
	public ResponseEntity<ValidationError> handleMethodArgumentNotValidException( final MethodArgumentNotValidException ex )
	{
		JRFCoreLogger.error( logger, "", ex );
		BindingResult result = ex.getBindingResult();
		List<FieldError> fieldErrors = result.getFieldErrors();
		ValidationError validationError =  processFieldErrors(result.getObjectName(),fieldErrors );
		return new ResponseEntity<ValidationError>( validationError, HttpStatus.BAD_REQUEST );
	}

	/**
	 * Gives, for example, {objectName: "order", errors: [{fieldName: "qty", errorMessage: "must be
	 * positive"}]}. Only field errors are included, not object-level ones.
	 */
	private ValidationError processFieldErrors( String objectName,List<FieldError> fieldErrors )
	{
		ValidationError error = new ValidationError(objectName);
		for(FieldError fieldError : fieldErrors)
		{
			error.addError( fieldError.getField(), fieldError.getDefaultMessage() );
		}
		return error;
	}

	/**
	 * Serves as both the root body and each field entry. NON_NULL keeps each level's unused
	 * fields, and a never-created errors list, out of the JSON.
	 */
	static class ValidationError
	{
		@JsonInclude(JsonInclude.Include.NON_NULL)
		private String objectName;

		@JsonInclude(JsonInclude.Include.NON_NULL)
		private String fieldName = null;

		@JsonInclude(JsonInclude.Include.NON_NULL)
		private String errorMessage = null;
		
		@JsonInclude(JsonInclude.Include.NON_NULL)
		private List<ValidationError> errors;

		public ValidationError( String objectName )
		{
			this.objectName = objectName;
		}

		public ValidationError( String fieldName, String errorMessage )
		{
			this.fieldName = fieldName;
			this.errorMessage = errorMessage;
		}

		public String getObjectName()
		{
			return objectName;
		}

		public String getFieldName()
		{
			return fieldName;
		}

		public String getErrorMessage()
		{
			return errorMessage;
		}

		public void addError( String fieldName, String errorMessage )
		{
			ValidationError error = new ValidationError( fieldName, errorMessage );
			if(errors == null)
			{
				errors = new ArrayList<ValidationError>();
			}
			errors.add( error );
		}

		public List<ValidationError> getErrors()
		{
			return errors;
		}

	}

}
