/*
 * Declares an empty class: no fields, methods or explicit constructors.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class NotificationInfo {
}
