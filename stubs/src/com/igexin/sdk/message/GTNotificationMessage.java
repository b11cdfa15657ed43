// Stand-in for the push SDK's notification message (a parameter type only).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
