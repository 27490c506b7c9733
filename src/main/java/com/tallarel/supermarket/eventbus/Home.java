/*
 * Empty marker type with no fields or methods; an instance carries meaning only through its type.
 */
package com.tallarel.supermarket.eventbus;

public class Home {
}
