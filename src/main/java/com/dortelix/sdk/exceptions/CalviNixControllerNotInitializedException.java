package com.dortelix.sdk.exceptions;

/**
 * Thrown when an operation is attempted on a controller that has not been
 * initialized.
 */
public class CalviNixControllerNotInitializedException extends
		NullPointerException {
}
