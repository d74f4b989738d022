/*
 * Single-method contract for turning one package part stream into an object of type T.
 */
package com.solmeno.opc;

import java.io.InputStream;

/**
 * Turns the stream of one package part into an object.
 */
public interface Unmarshaller<T> {

  T unmarshal(InputStream inputStream);
}
