/*
 * Declares an empty marker annotation placed on methods meant for page scripts.
 */
package com.OBDAREN.gvmobiletaxista_2_3;

public @interface JavascriptInterface {
}
