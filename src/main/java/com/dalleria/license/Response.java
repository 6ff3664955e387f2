/*
 * Holds one package-private text field, which has no accessor.
 */
package com.dalleria.license;

public class Response {

    String text;

}
