// Stands in for the class generated from the public Visio 2013 (.vsdx) package schema; written from this project's calls.
@XmlSchema(namespace = "http://schemas.microsoft.com/office/visio/2012/main", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.microsoft.schemas.visio._2013.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
