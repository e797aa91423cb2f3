/*
 * Declares an empty responder class; WebSettings keeps one instance of it.
 */
package com.lf.commons.web.responder;

public class DateResponder {

}
