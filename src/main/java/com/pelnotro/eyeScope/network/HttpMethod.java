/*
 * Holds lowercase string constants naming the GET, POST, PUT and DELETE HTTP methods.
 */
package com.pelnotro.eyeScope.network;

public class HttpMethod {
    public final static String GET = "get";
    public final static String POST = "post";
    public final static String PUT = "put";
    public final static String DELETE = "delete";
}
