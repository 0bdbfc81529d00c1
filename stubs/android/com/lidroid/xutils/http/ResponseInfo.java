/* Stand-in for xUtils 2's ResponseInfo (not served by any registry): status code and body. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public int statusCode;
    public T result;
}
