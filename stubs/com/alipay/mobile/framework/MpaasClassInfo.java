package com.alipay.mobile.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for mPaaS's MpaasClassInfo: names the mPaaS product a class belongs to.
 */
@Target(ElementType.TYPE)
public @interface MpaasClassInfo {
    String ExportJarName();

    String Level();

    String Product();
}
