/*
 * Send takes a string and returns without using it.
 */
package com.zalsavia.COSMA.utils;

public class ManagementError {

    public static void Send(String doc){
    }
}
