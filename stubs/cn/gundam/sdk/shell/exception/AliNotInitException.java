/*
 * Stand-in for the UC game SDK's exception for a call made before the SDK was initialised.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
