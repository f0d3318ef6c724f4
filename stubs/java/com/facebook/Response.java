// Stand-in for the Facebook SDK 3.x com.facebook.Response (the app reads nothing from it).
package com.facebook;

public class Response {
}
