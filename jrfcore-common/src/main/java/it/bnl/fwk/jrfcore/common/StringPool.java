/*
 * Named string literals for common punctuation and encoding names, so callers avoid repeating raw
 * literals.
 */
package it.bnl.fwk.jrfcore.common;

public interface StringPool {

    /**
     * RequestContext stores this for an IP address, URI or service header it cannot obtain.
     */
    String      BLANK         = "";
    String      SPACE         = " ";
    String      DOT           = ".";
    String      PIPE          = "|";
    String      SLASH         = "/";
    /**
     * One backslash character; the Java literal needs the escape.
     */
    String      BACKSLASH     = "\\";
    String      MINUS         = "-";
    String      QUESTIONMARK  = "?";
    String      LT            = "<";
    String      GT            = ">";
    String      EQ            = "=";
    String      COLON         = ":";
    String      SEMICOLON     = ";";
    String      STAR          = "*";
    String      QUOTATIONMARK = "\"";
    String      COMMA         = ",";
    String      UNDERSCORE        = "_";
    
	
	
	interface Encoding {
		String UTF_8     = "UTF-8";

	}
}
