/*
 * Adds nothing to JasBeanImpl and only gives startup properties their own type.
 */
package com.renvevik.safeguard.service.boot;

import com.renvevik.safeguard.JasBeanImpl;

public class StartupProperties extends JasBeanImpl {

}
