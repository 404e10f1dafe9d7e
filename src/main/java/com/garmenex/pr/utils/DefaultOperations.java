/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package com.garmenex.pr.utils;

public class DefaultOperations {}
