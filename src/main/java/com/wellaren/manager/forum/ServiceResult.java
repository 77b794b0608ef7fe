/*
 * Fields start as false and null until a call fills them in.
 */
package com.wellaren.manager.forum;

/** What a call to the forum server gave: whether it succeeded, its data, and its message. */
public final class ServiceResult<T>
{
    public boolean success;
    public T data;
    public String message;
}
