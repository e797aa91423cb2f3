/*
 * Declares an empty responder class with no members; WebSettings holds one instance of it.
 */
package com.lf.commons.web.responder;

public class PingResponder {

}
