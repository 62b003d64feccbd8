/*
 * A JAXB root element named "order" with a public id and a list of line strings that starts empty.
 */
package it.bnl.fwk.jrfcore.common.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order")
public class XmlOrder {

	public String id;

	public List<String> lines = new ArrayList<>();

}
