/*
 * Declares a class with an empty body: no fields, constructors or methods.
 */
package com.melnodex.duoduocartoon.net.api;

public class ApiUtils{
}
