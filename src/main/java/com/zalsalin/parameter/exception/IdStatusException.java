package com.zalsalin.parameter.exception;

/**
 * Whether a set holds an id could not be told.
 */
public class IdStatusException extends Exception {
}
