/*
 * Stand-in for the UC game SDK's event receiver: the class that receivers subclass; UCGameSdk
 * calls their methods marked with Subscribe.
 */
package cn.gundam.sdk.shell.even;

public class SDKEventReceiver {
}
