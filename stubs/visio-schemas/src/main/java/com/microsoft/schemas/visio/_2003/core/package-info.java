// Stands in for the class generated from the public Visio 2003 XML (.vdx) schema; written from this project's calls.
@XmlSchema(namespace = "http://schemas.microsoft.com/visio/2003/core", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.microsoft.schemas.visio._2003.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
