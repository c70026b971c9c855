package com.uc.webview.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the UC web SDK's JavascriptInterface annotation: marks a method of an injected
 * object as callable from page script. Bridge methods also carry Android's own annotation, which
 * is what the Android core behind the UC WebView stand-in looks for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
