/*
 * Stand-in for the UC game SDK's parameter set: a map from names to values.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
